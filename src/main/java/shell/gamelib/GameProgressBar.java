/*
 * A progress bar for the resource download and update screen that also drives four text views
 * looked up from the current activity. initText must run after the activity layout holding those
 * ids is set, and before any setter, since every setter dereferences a field that initText fills.
 */
package shell.gamelib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import shell.support.ResourceUtil;

/**
 * 游戏资源下载更新过渡视图进度条
 * 
 *
 */
public class GameProgressBar extends ProgressBar {

	private TextView resCurVersion;//当前版本
	private TextView resUpVersion;//升级版本
	private TextView tipText;//提示语
	private TextView progressText;//进度百分比

	public GameProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initText() {
		// Looks up each view by resource name across the whole activity, not inside this bar,
		// through GameContext.CONTEXT.
		resCurVersion = (TextView) GameContext.CONTEXT.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "reCursVer"));
		resUpVersion = (TextView) GameContext.CONTEXT.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "resUpVer"));
		tipText = (TextView) GameContext.CONTEXT.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "tipText"));
		progressText = (TextView) GameContext.CONTEXT.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "progressText"));
	}

	public void setAllVisibility(int visibility) {
		// The two version labels keep their own visibility.
		setVisibility(visibility);
		tipText.setVisibility(visibility);
		progressText.setVisibility(visibility);
	}

	public TextView getProgressTextView() {
		return progressText;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}

	public void setTextProgressTip(String text) {
		progressText.setText(text);
	}

	public void setTextResUpVersion(String text) {
		resUpVersion.setText(text);
	}

	public void setTextResCurVersion(String text) {
		resCurVersion.setText(text);
	}

	public void setTextTip(String text) {
		tipText.setText(text);
	}
}
