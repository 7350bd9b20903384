/*
 * Runs a chained login network diagnosis and reports the outcome. It first fetches the SDK config,
 * server id and game server list, then resolves the SDK domain, pings the first resolved address,
 * traces the route to the domain and checks the config URL. After that it probes the game server
 * port, fetches ping thresholds, pings and traces the game server, and sends one DcAddBean report.
 * Each step runs on a background task and starts the next from its callback: directly, through the
 * handler's message codes, or through the LineListener and TelnetListener callbacks. Every failure
 * branch records an error code through the NetCheckListener and calls reportResult, which ends the
 * chain.
 */
package com.tortatix.dfga.sdk.netcheck.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.task.DcReportTask;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.NetworkUtils;
import com.tortatix.dfga.sdk.utils.TaskExecutor;
import com.tortatix.dfga.sdk.manager.PreferencesManager;
import com.tortatix.dfga.sdk.netcheck.constants.NetCheckConstants;
import com.tortatix.dfga.sdk.netcheck.bean.DcAddBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameServerBean;
import com.tortatix.dfga.sdk.netcheck.bean.ResultBean;
import com.tortatix.dfga.sdk.netcheck.bean.SdkCfgBean;
import com.tortatix.dfga.sdk.netcheck.bean.ServerIdBean;
import com.tortatix.dfga.sdk.netcheck.bean.ThresholdBean;
import com.tortatix.dfga.sdk.netcheck.checker.TelnetChecker;
import com.tortatix.dfga.sdk.netcheck.checker.TraceRouter;
import com.tortatix.dfga.sdk.netcheck.checker.listener.LineListener;
import com.tortatix.dfga.sdk.netcheck.checker.listener.NetCheckListener;
import com.tortatix.dfga.sdk.netcheck.checker.listener.TelnetListener;
import com.tortatix.dfga.sdk.netcheck.data.Downloader;
import com.tortatix.dfga.sdk.netcheck.utils.GamePinger;
import com.tortatix.dfga.sdk.netcheck.utils.NetUtils;
import com.tortatix.dfga.sdk.netcheck.utils.PingTester;
import com.tortatix.dfga.sdk.netcheck.utils.DnsResolver;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Step order holds because each step is started only from the previous step's callback, so the
 * fields a step reads have already been filled by the time it runs.
 */
public final class LoginNetCheck extends BaseNetCheck
		implements LineListener, TelnetListener {
	
	/* 检测状态 */
	private int checkStep;
	/**
	 * checkStep starts at 0 (stepInit). It decides which buffer onLineOutput fills and what
	 * onTraceFinished starts next, so it must be set before each traceRoute call.
	 */
	private final int stepInit            = 0;
	private final int stepTraceSdkServer  = 1;
	private final int stepTraceGameServer = 2;
	
	
	private Context context;
	private String appKey;
	private int appId, taskId;
	private String gameId;
	
	/**
	 * Starts as the success code 9000000. Failure callbacks replace it, and reportResult passes
	 * whatever value it holds at that moment to DcReportTask.
	 */
	private int errorCode = 9000000;	// 错误码
	// SDK 域名解析返回的远程地址
	private String sdkDomain;
	/**
	 * First address returned by the DNS step; it is the host pinged before the SDK trace route.
	 */
	private String remoteHost;
	/**
	 * Set from the text of the handler's what-0 message posted by PingTester. A non-empty value
	 * starts the SDK trace route, and reportResult sends it as pingInfo.
	 */
	private String sdkServerIp = "";			// SDK 域名解析返回的IP
	private SdkCfgBean sdkCfg;
	private GameServerBean gameServer;			// 游戏服务器
	private int serverId;	/* game server id */
	private InetAddress remoteAddrs[];
	/**
	 * Receives every resolved address in the order the resolver returned them; entries are only
	 * ever added.
	 */
	private List<String> remoteIps;
	/* DNS 解析结果 */
	private StringBuilder dnsResult;
	/* Ping SDK域名结果 */
	private StringBuilder pingResult;
	/**
	 * Game-server ping output taken from message 9000007 or 9000006; it is parsed for loss and
	 * delays and reported as delayInfo.
	 */
	private String pingReply = "";
	private boolean urlOk;						// URL 是否可访问
	/**
	 * Stays 0 when the URL check never ran, in which case reportResult sends an empty sdkIp.
	 */
	private int urlState = 0;					// 0:默认状态  1:可访问   2:不可访问
	private String gameServerIp;
	private String gameServerPort;
	
	private int packetLoss;				// 丢包率
	private double delayMin;			// 最小延时
	private double delayAvg;			// 平均延时
	private double delayMax;			// 最大延时
	
	/* 检测阈值 */
	private ThresholdBean thresholds;	// for response check
	
	/**
	 * Filled by onLineOutput with trace-route lines while checkStep is stepTraceGameServer, and
	 * reported as telnetDetail.
	 */
	private StringBuilder telnetResult;		// 游戏服务器 telnet 结果
	/**
	 * Accumulates raw text from onTelnetOutput and onTelnetFinished; onTelnetFinished judges
	 * success from the whole buffer.
	 */
	private StringBuilder telnetOutput = new StringBuilder();		// telnet 输出
	private String telnetSummary = "";		// telnet 连接结果
	// Core thread-pool.
	private static ThreadPoolExecutor executor;
	private TraceRouter traceRouter;
	private TelnetChecker telnetChecker;
	private NetCheckListener listener;
	private Downloader dataSource;
	/**
	 * Cleared at the start of doInBackground. It then collects unhandled handler message text,
	 * verbose trace lines and telnet output.
	 */
	private final StringBuffer logBuffer = new StringBuffer(256);
	/* a full-log buffer holds every single line of trace log */
	private final StringBuilder fullLog = new StringBuilder(256);
	// Flag dictates if the non-essential logs should be output. default: true
	private boolean verbose = true;
	/**
	 * Set only after the config fetches succeed and the domain is non-empty; release does nothing
	 * while it is false.
	 */
	private boolean running;
	
	private final int modeLogin = 1, modeGame = 2;
	private final String tag = "LoginCheckAsyncTask";

	/**************************************************************************
	 * Construct a LoginNetCheck object.
	 * 
	 * @param context
	 *            Context used for preferences, network state and toasts.
	 * @param taskId
	 *            Task id of the check.
	 * @param gameId
	 *            Game id used to fetch the game servers.
	 * @param appKey
	 *            App key passed on to the result report.
	 **************************************************************************/
	public LoginNetCheck(Context context, int taskId, String gameId, String appKey) {
		this.context = context;
		this.appKey = appKey;
		
		// appId
		PreferencesManager pm = PreferencesManager.getInstance(context);
		Event event = new Event();
		// The app id is looked up from preferences by task id and later passed to fetchServerId.
		appId = pm.getAppIdFromSP(taskId);
		event.setAppId(String.valueOf(appId));
		// taskId
		this.taskId = taskId;
		event.setTaskId(String.valueOf(taskId));
		// taskVersion
		String taskVersion = pm.getTaskVersionFromSP(taskId);
		event.setTaskVersion(taskVersion);
		// type
		event.setType("3");
		// gameId
		this.gameId = gameId;
		/* setup the listener */
		listener = new NetCheckListener() {
			// Each failure callback overwrites errorCode, so the code reported is that of the most
			// recent failure. Success callbacks only log and leave the code unchanged.
			@Override
			public void onUrlCheck(boolean success, String url) {
				if (!success) {
					errorCode = 9000004;
					Logger.error(tag, "登录检测urlCheck---------------" + "fail" + url);
				} else {
					Logger.info(tag, "登录检测urlCheck---------------" + "success");
				}
			}

			@Override
			public void onTelnetCheck(boolean success, String ip) {
				if (!success) {
					errorCode = 9000005;
					Logger.error(tag, "登录检测telnetCheck---------------" + "fail" + ip);
				} else {
					Logger.info(tag, "登录检测telnetCheck---------------" + "success");
				}
			}

			@Override
			public void onDelayCheck(boolean success, int code, String ip) {
				if (!success) {
					errorCode = code;
					Logger.error(tag, "登录检测delayCheck---------------" + "fail " + ip);
				} else {
					Logger.info(tag, "登录检测delayCheck---------------" + "success");
				}
			}

			@Override
			public void onDnsCheck(boolean success, int code, String domain, String remoteHost) {
				if (!success) {
					errorCode = code;
					Logger.error(tag, "登录检测dnsCheck-------------" + "nec:\t" + code);
					Logger.error(tag, "登录检测dnsCheck---------------" + "fail:\t" + domain + "\t" + remoteHost);
				} else {
					Logger.info(tag, "登录检测dnsCheck---------------" + "success");
				}
			}

			@Override
			public void onDisconnected() {
				Logger.error(tag, "----------------网络已断开！！！！！请重连");
				// Callbacks arrive on background threads, so the toast is posted to the main
				// looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context.getApplicationContext(), "网络已断开！！！！！请重连", Toast.LENGTH_LONG).show();
					}
				});
			}
		};

		running = false;

		remoteIps = new ArrayList<>();
		// Each new instance replaces the static pool with a fresh single-thread executor. Its
		// bounded queue, declared below, holds at most two waiting tasks.
		executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, workQueue, threadFactory);

		if (dataSource == null) {
			dataSource = new Downloader();
		}
	}
	
	// core-pool settings.
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(2);
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered per class load, for example "Trace #1" then "Trace #2", and run
			// at minimum priority.
			Thread thread = new Thread(r, "Trace #" + counter.getAndIncrement());
			thread.setPriority(Thread.MIN_PRIORITY);
			return thread;
		}
	};
	
    /**
     * Tears down only a started check: it releases the shared TelnetChecker, drops the trace
     * router, cancels this task and shuts down the static pool. Clearing running at the end makes
     * repeated calls from onPostExecute and onCancelled harmless.
     */
    private void release() {
        if (running) {
            if (null != telnetChecker) {
                // The release call is static, so it acts on the shared checker rather than on this
                // instance's reference.
                TelnetChecker.release();
                telnetChecker = null;
            }
			if (null != traceRouter) {
                traceRouter = null;
            }
            
			/* cancel task */
            cancel(true);
            
            // The reference is nulled after shutdown, so getExecutor returns null until another
            // instance is constructed.
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
                executor = null;
            }
			running = false;
        }
    }
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this object. It receives results posted by PingTester and GamePinger, plus the
	 * failure codes sent by onTraceFinished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 carries the SDK ping reply. An empty reply leaves the chain stalled here,
			// because no next step is started and nothing is reported.
			if (msg != null && msg.obj != null && msg.what == 0) {
				sdkServerIp = msg.obj.toString();
				Logger.info(tag, "step2 ping SDK服务器------------" + sdkServerIp);
				if (!TextUtils.isEmpty(sdkServerIp)) {
					checkStep = stepTraceSdkServer;
					traceRoute(sdkDomain);
				}
				return;
			}
			// 9000002 is reported as a DNS failure, using the DNS text gathered so far.
			if (msg != null && msg.what == 9000002) {
				listener.onDnsCheck(false, 9000002, dnsResult.toString(), remoteHost);
				reportResult();
				return;
			}
			// ping result of the game server
			if (msg != null && msg.obj != null && msg.what == 9000007) {
				pingReply = msg.obj.toString();
				
				// Loss and the min/avg/max delays are parsed from the same reply text and kept in
				// fields.
				packetLoss = NetUtils.packetLoss(pingReply);
				
				/* calculate delay information */
	            double delays[] = NetUtils.delays(pingReply);
	            delayMin = delays[0];
	            delayAvg = delays[1];
	            delayMax = delays[2];
				
				/* get the response threshold */
				int thresholdPacketLoss = 20;
				// Defaults of 20 loss, 150 average and 200 max apply only if no ThresholdBean was
				// stored by PingTask.
				int thresholdDelayAvg = 150;
				int thresholdDelayMax = 200;
				if (null != thresholds) {
					thresholdPacketLoss = thresholds.getPacketLossThreshold();
					thresholdDelayAvg = thresholds.getDelayAvgThreshold();
					thresholdDelayMax = thresholds.getDelayMaxThreshold();
				}

	            // All three limits must hold. Example with the defaults: loss 10, avg 120, max 250
	            // fails because 250 > 200, so delay failure 9000006 is reported.
	            boolean passed = packetLoss <= thresholdPacketLoss
	                    && delayAvg <= thresholdDelayAvg
	                    && delayMax <= thresholdDelayMax;
				if (!passed) {
					if (listener != null) {
						listener.onDelayCheck(false, 9000006, gameServerIp);
					}
					
					reportResult();
					return;
				}
				
	            // A passing ping moves to the game-server trace, whose lines onLineOutput files
	            // under telnetResult.
	            checkStep = stepTraceGameServer;
				Logger.info(tag, "step7 begin GameServerIp-------" + gameServerIp);
				traceRoute(gameServerIp);
				
				return;
			}
			/* game server ping failed, report it */
			if (msg != null && msg.obj != null && msg.what == 9000006) {
				
				// The failed reply is still kept, so the report's delayInfo carries it.
				pingReply = msg.obj.toString();
				
	            if (listener != null) {
	                listener.onDelayCheck(false, 9000006, gameServerIp);
	            }
	            
	            reportResult();
				return;
			}
			// Sent by onTraceFinished when the SDK trace finishes without a usable config URL.
			if (msg != null && msg.what == 9000003) {
				if (null != listener)
					listener.onDnsCheck(false, 9000003, sdkDomain, remoteHost);
				reportResult();
				return;
			}
			// Sent by onTraceFinished when the game-server trace finishes with no game server IP.
			if (msg != null && msg.what == 9000008) {
				if (listener != null) {
					listener.onDelayCheck(false, 9000008, gameServerIp);
				}
				reportResult();
				return;
			}
			
			// Any other message with text is treated as log output.
			if (msg != null && msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())){
				logBuffer.append(msg.obj.toString());
			}
		}
	};
	
	/**
	 * Runs the trace in a TraceRouteTask. Its lines and completion come back through onLineOutput
	 * and onTraceFinished.
	 */
	private void traceRoute(String domain) {
		
		Logger.info(tag, "traceRoute domain------------" + domain);
		
		if (NetworkUtils.isNetworkAvailable(context)) {
			TaskExecutor.execute(new TraceRouteTask(), new String[]{domain});
		} else {
			if (listener != null) {
				listener.onDisconnected();
			}
		}
	}
	
	/**
	 * 上报结果至DC服务器
	 */
	private void reportResult() {
		// Every branch ending the chain calls this. Without network it only signals disconnection
		// and nothing is sent.
		if (NetworkUtils.isNetworkAvailable(context)) {
			DcAddBean dcAddBean = new DcAddBean();
			/*
			 * SDK的CheckServer
			 */
			String checkServer = sdkCfg != null ? sdkCfg.getServerIp() : "";
			// The SDK server IP is sent only if the URL check produced a state; otherwise the
			// field is empty.
			if (urlState != 0) {
				checkServer = NetUtils.clean(checkServer + (urlOk ? "": ""));
			} else {
				checkServer = "";
			}
			dcAddBean.setSdkIp(checkServer);

			/*
			 * DNS parse result.
			 */
			String dnsResultValue = NetUtils.toText(dnsResult);
			
			dcAddBean.setDnsInfo(dnsResultValue);
			/*
			 * Ping SDK Server result
			 */
			dcAddBean.setPingInfo(NetUtils.clean(sdkServerIp));
			/*
			 * Ping detail tracking, trace route
			 */
			String pingDetail = NetUtils.toText(pingResult);
			// pingDetail holds the SDK-domain trace lines gathered while checkStep was
			// stepTraceSdkServer.
			dcAddBean.setPingDetail(pingDetail);
			
			/*
			 * delay information
			 */
			dcAddBean.setDelayInfo(NetUtils.clean(pingReply));
			
			/*
			 * telnet summary
			 */
			dcAddBean.setTelnetResult(NetUtils.clean(telnetSummary));
			
			/*
			 * telnet detail
			 */
			String detail = NetUtils.toText(telnetResult);
			dcAddBean.setTelnetDetail(detail);

			Logger.info(tag, "dcAdd result------------" + dcAddBean);
			/*
			 * report to dc server
			 */
			DcReportTask dcReportTask = new DcReportTask(this.context, this.taskId, this.appKey, this.sdkDomain, this.errorCode,
					dcAddBean);
			// The report runs asynchronously on TaskExecutor, with the errorCode current at this
			// call.
			TaskExecutor.execute(dcReportTask);
		} else {
			if (listener != null) {
				listener.onDisconnected();
			}
		}
	}
	
	/**
	 * Resolves sdkDomain, records the addresses and timing, then pings the first address through
	 * the handler, or reports failure 9000001 when resolution returns no addresses.
	 */
	final class DnsCheckTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] objects) {
			String domain = sdkDomain;
			Map<String, Object> resultMap = DnsResolver.resolve(domain);
			// The resolver returns its timing as a string of milliseconds, which is parsed below.
			String strUseTime = (String) resultMap.get("useTime");
			remoteAddrs = (InetAddress[]) resultMap.get("remoteInet");
			
			if (dnsResult == null) {
				dnsResult = new StringBuilder();
			}
			int useTimeMs = Integer.parseInt(strUseTime);
			// Times over 5000 ms are shown in whole seconds, times up to 5000 ms as given. For
			// example, 6200 becomes " (6" and 320 becomes " (320".
			if (useTimeMs > 5000) {
				strUseTime = " (" + (useTimeMs / 1000) + "";
			} else {
				strUseTime = " (" + strUseTime + "";
			}
			
			if (remoteAddrs != null) {
				int length = remoteAddrs.length;
				String remoteIpStr = "";
				// Builds a comma list with a trailing comma that is cut off below. For example,
				// two addresses give "a,b," then "a,b", and remoteHost becomes "a".
				for (int i = 0; i < length; i++) {
					remoteIps.add(remoteAddrs[i].getHostAddress());
					remoteIpStr += remoteAddrs[i].getHostAddress() + ",";
				}
				
				String result = remoteIpStr.substring(0, remoteIpStr.length() - 1);
				if (result != null && (result.split(",") != null) 
						&& (result.split(",").length > 0) ) {
					remoteHost = result.split(",")[0];
				}
				
				Logger.info(tag, "" + remoteHost);
				
				dnsResult.append(result + strUseTime);
				
				// relay the IP to the next step: PING.
				String host = remoteHost;
				if (NetworkUtils.isNetworkAvailable(context)) {
                    Logger.info(tag, "step2 pingSDK------------" + host);
					PingTester pingTester = new PingTester();
					// The ping result comes back as a what-0 message to the handler, which starts
					// the SDK trace route.
					pingTester.ping(handler, host, 1);
				} else {
					listener.onDisconnected();
					
				}
			} else {
				// Failure text goes into dnsResult so the report still carries a DNS entry.
				dnsResult.append(NetCheckConstants.DNS_FAIL_TEXT);
				if (null != listener) {
					listener.onDnsCheck(false, 9000001, domain, remoteHost);
				}
				
				reportResult();
			}
			
			Logger.info(tag, "step1 parseDomain result------------" + dnsResult.toString());
			return null;
		}
	}
	
	/**
	 * Checks that the config URL answers. On success it parses the game server address and starts
	 * a telnet probe whose results arrive in onTelnetOutput and onTelnetFinished.
	 */
	final class UrlCheckTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object[] objects) {
			// Without a URL the task ends without reporting or starting another step.
			if (sdkCfg == null || TextUtils.isEmpty(sdkCfg.getUrl())) {
				return null;
			}
					

			String url = sdkCfg.getUrl();
			if (dataSource != null) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					byte[] result = dataSource.download(url, null);
					// extract the result
					String content = result == null ? null : new String(result);
					// The download counts as reachable only if it returned non-empty content that
					// is not the text "401".
					boolean success = (!TextUtils.isEmpty(content)
							&& !TextUtils.equals(content, Integer.toString(HttpURLConnection.HTTP_UNAUTHORIZED)));
					Logger.info("NetOpsDownloader", "checkUrl result -------- " + success);
					urlOk = success;
					urlState = urlOk ? 1 : 2;
					
				} else {
					// Without network urlOk keeps its prior value, which is false on a first run,
					// so the failure branch below reports.
					if (listener != null)
						listener.onDisconnected();
				}
				
				if (!urlOk) {
					Logger.error(tag, "服务器不可用！！");
					if (listener != null) {
						listener.onUrlCheck(false, url);
					}
					reportResult();
					return null;
				}
				
				Logger.error(tag, "step4 SdkCheck检查访问路径---->服务器可用");
				// The domain is checked again because the game server step is reached only through
				// a non-empty domain.
				if (sdkCfg != null && !TextUtils.isEmpty(sdkCfg.getDomain())) {
					if (listener != null) {
						listener.onUrlCheck(true, url);
					}
					
					String gsAddress = gameServer.getAddress();
					if (!TextUtils.isEmpty(gsAddress)) {
						// Only the first entry of a comma list is used. For example,
						// "gs1:8001,gs2:8002" gives IP "gs1" and port "8001". An entry without a
						// colon leaves both fields unset.
						if (gsAddress.contains(",")) {
							String address = gsAddress.split(",")[0];
							if (address.contains(":")) {
								gameServerIp = address.split(":")[0];
								gameServerPort = address.split(":")[1];
							}
						} else if (gsAddress.contains(":")) {
							gameServerIp = gsAddress.split(":")[0];
							gameServerPort = gsAddress.split(":")[1];
						}
						
						String port = gameServerPort;
						// A missing port becomes 0, which then goes through the same isValidPort
						// check as any other port.
						int gsPort = port == null ? 0 : Integer.parseInt(port);
						if (NetUtils.isValidPort(gsPort)) {
							telnetChecker = TelnetChecker.getInstance();
							InetAddress inetAddress = null;
							try {
								// A lookup failure is only logged, so check receives a null
								// address.
								inetAddress = InetAddress.getByName(gameServerIp);
								
							} catch (UnknownHostException e) {
								Logger.error(tag, "--------" + e.getMessage());
							}
							List<String> ports = new ArrayList<String>();
							ports.add(port);
							telnetChecker.targetPorts = ports;
							telnetChecker.setListener(LoginNetCheck.this);
							telnetChecker.check(inetAddress, port);
						} else {
							// An invalid port is reported as a telnet failure.
							listener.onTelnetCheck(false, gameServerIp);
							reportResult();
						}
					}
					
				} else {
					Logger.error(tag, "step4 SdkCheck检查访问路径---->不能访问游戏服务器，url为空");
					if (listener != null) {
						listener.onUrlCheck(false, url);
					}
					reportResult();
				}
			}
			return null;
		}
	}
	
	/**
	 * Runs the trace on the shared TraceRouter, pointing its listener and verbose flag at this
	 * object before each trace.
	 */
	private final class TraceRouteTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			if (null != params && params.length > 0) {
				String host = (String) params[0];
				
				traceRouter = TraceRouter.INSTANCE;
				traceRouter.setListener(LoginNetCheck.this);
				traceRouter.verbose = verbose;
				traceRouter.trace(host);
			}
			return null;
		}
	}
	
	/**
	 * Fetches the ping thresholds for the task in the background. onPostExecute then starts
	 * GamePinger, whose result arrives as handler message 9000007 or 9000006.
	 */
	private final class PingTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] objects) {
			if (null != objects && objects.length > 0) {
				Integer id = (Integer) objects[0];
				
				if (NetworkUtils.isNetworkAvailable(context)) {
					// Passes the task id supplied by onTelnetFinished as the id for
					// fetchThreshold.
					ResultBean<ThresholdBean> resultBean = dataSource.fetchThreshold(id);
					return resultBean;
				} else {
					if (null != listener) {
						listener.onDisconnected();
					}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			ResultBean<ThresholdBean> resultBean = (ResultBean<ThresholdBean>) result;
			// A missing result, including the no-network case, is reported as delay failure
			// 9000006.
			if (resultBean == null || resultBean.getData() == null)  {
				if (null != listener) {
					listener.onDelayCheck(false, 9000006, gameServerIp);
					
			        reportResult();
				}
			} else {
				Logger.error(tag, "GamePingTask------->" + resultBean.toString());
				// The thresholds are stored so the handler judges the ping with them instead of
				// the defaults.
				thresholds = resultBean.getData();
				GamePinger gamePinger = new GamePinger();
				gamePinger.ping(handler, gameServerIp, thresholds);
			}
		}
	}
	
    /**
     * Fetches the SDK config, server id and game servers, and hands off to the DNS task. Any
     * missing config, missing server id or empty domain returns "" before running is set.
     */
    @Override
	protected Object doInBackground(Object[] params) {
		if (isCancelled()) {
			return null;
		}
		
		/* step 0: await the result of configurations fetching */
		String sdkResult = "";
        // Config, server id and game servers are fetched in sequence, because the server id needs
        // the app id and the game servers need the server id.
        ResultBean<SdkCfgBean> sdkConfigResult = dataSource.fetchSdkCfg(this.taskId);
        if (sdkConfigResult != null && sdkConfigResult.getData() != null) {
			sdkCfg = sdkConfigResult.getData();
			sdkDomain = sdkCfg.getDomain();
			
			ResultBean<ServerIdBean> serverIdResult = dataSource.fetchServerId(this.appId, this.taskId);
			if (serverIdResult == null || serverIdResult.getData() == null) {
				Logger.error(tag, sdkResult);
				return sdkResult;
			}
			ServerIdBean serverIdBean = serverIdResult.getData();
			serverId = serverIdBean.getServerId();
			
			ResultBean<List<GameServerBean>> gameServerResult = dataSource.fetchGameServers(this.gameId, serverId, NetCheckConstants.GAME_SERVER_TYPE);
        	if (gameServerResult != null && gameServerResult.getData() != null) {
        		List<GameServerBean> gameServerBeans = gameServerResult.getData();
        		// An empty or missing list yields an empty GameServerBean, so later code can call
        		// getAddress without a null check.
        		gameServer = gameServerBeans.size() > 0 ? gameServerBeans.get(0) : new GameServerBean();
			} else {
				gameServer = new GameServerBean();
			}
        	
        	Logger.info(tag, "mSelectGameServer---------" + gameServer);
		} else {
			Logger.error(tag, sdkResult);
			return sdkResult;
		}
		
		Logger.info(tag, "step1 startDnsCheck mSDKDomain----------" + sdkDomain);
		
		if (TextUtils.isEmpty(sdkDomain)) {
            return sdkResult;
        }

        // Setting running here lets release tear down the state of a started check.
        running = true;

		// step1: DNS 解析
		logBuffer.setLength(0);
		// The DNS task is only started with network. Without network the method returns without
		// running any check or sending a report.
		if (NetworkUtils.isNetworkAvailable(context)) {
            TaskExecutor.execute(new DnsCheckTask());
        }

        // The DNS task runs asynchronously, so the buffer usually holds little or nothing at this
        // point.
        return logBuffer.toString();
	}
	
	/**
	 * Progress values are published from onLineOutput and onTelnetOutput but not displayed here.
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		if (isCancelled()) {
			return;
		}
	}
	
	/**
	 * Releases the task's resources as soon as the background step returns, unless the task was
	 * cancelled.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (isCancelled()) {
			return;
		}
		
        release();
	}
	
	/**
	 * Cancellation goes through the same teardown; the running flag stops a second pass from
	 * repeating it.
	 */
	@Override
	protected void onCancelled() {
        release();
	}
	
	/**
	 * Judges the telnet probe from all output gathered so far. On success it re-parses the game
	 * server IP and starts PingTask; on failure it reports a telnet error.
	 */
	@Override
	public void onTelnetFinished(String result) {
        telnetOutput.append(result);
        Logger.info(tag, "onNetTelnetFinished --------- " + telnetOutput.toString());

        /** Extract the telnet connection result */
        if (TextUtils.isEmpty(NetUtils.toText(telnetOutput))
                || NetUtils.isUnreachable(NetUtils.toText(telnetOutput))
                || telnetOutput.toString().contains("DNS解析失败,主机地址不可达")) {

            // Failure covers empty output, output NetUtils flags as unreachable, and the
            // resolver's failure text.
            Logger.info(tag, "telnet game server ------ fail");
            telnetSummary = gameServer.getAddress() + "";
            /* callback */
            if (null != listener)
                listener.onTelnetCheck(false, gameServerIp);

            reportResult();
            return;
        }
        /* telnet game server successfully */
        telnetSummary = NetUtils.extractFirst(NetUtils.toText(telnetOutput));
        /* fall back to the whole output if no summary could be extracted */
        if (TextUtils.isEmpty(telnetSummary)) {
            // Falls back to the full output when no first entry can be extracted.
            telnetSummary = telnetOutput.toString();
        }

        /* callback */
        if (null != listener) {
            listener.onTelnetCheck(true, gameServerIp);
        }
		
		// 3. retrieve ping threshold
		// 4. ping game server
		String gsAddress = gameServer.getAddress();
		// The IP is parsed the same way as in UrlCheckTask, using only the first comma entry; the
		// port is not needed for the ping.
		if (!TextUtils.isEmpty(gsAddress)) {
			if (gsAddress.contains(",")) {
				String address = gsAddress.split(",")[0];
				if (address.contains(":")) {
					gameServerIp = address.split(":")[0];
				}
			} else if (gsAddress.contains(":")) {
				gameServerIp = gsAddress.split(":")[0];
			}
			
			// Thresholds are fetched by task id before the game server ping.
			TaskExecutor.execute(new PingTask(), new Integer[]{taskId});
		}
	}
	
	/**
	 * Routes each trace line by checkStep: SDK trace lines go to pingResult and game-server trace
	 * lines to telnetResult. In verbose mode the line is also added to logBuffer and fullLog and
	 * published as progress.
	 */
	@Override
	public void onLineOutput(String line) {
		if (TextUtils.isEmpty(line)) {
			return;
		}
		
		// The verbose flag is read from the router, which TraceRouteTask copies from this object
		// before tracing.
		if (null != traceRouter && traceRouter.verbose) {
			if (line.contains("") || line.contains("***")) {
				line = line + "\n";
			}
			logBuffer.append(line);
			fullLog.append(line);
			publishProgress(new String[]{line});
			
			switch (checkStep) {
            case stepTraceSdkServer:
            	if (pingResult == null) {
            		pingResult = new StringBuilder();
            	}
				
            	pingResult.append(line);
                break;
                
			case stepTraceGameServer:
				if (telnetResult == null) {
					telnetResult = new StringBuilder();
				}
				
				telnetResult.append(line);
				break;
			default:
				break;
			}
		} else {
			// The non-verbose path keeps the same step routing, so the report's trace details are
			// gathered either way.
			switch (checkStep) {
            case stepTraceSdkServer:
            	if (pingResult == null) {
            		pingResult = new StringBuilder();
            	}
				
            	pingResult.append(line);
                break;
                
			case stepTraceGameServer:
				if (telnetResult == null) {
					telnetResult = new StringBuilder();
				}
				
				telnetResult.append(line);
				break;
			default:
				break;
			}
		}
	}
    
    /**
     * Hands the static single-thread pool, rebuilt by each constructor, to the base class.
     */
    @Override
    protected ThreadPoolExecutor getExecutor() {
        return executor;
    }
    
    /**
     * Telnet output is logged, kept for the result judgement in onTelnetFinished, and published as
     * progress.
     */
    @Override
    public void onTelnetOutput(String output) {
        logBuffer.append(output);
        telnetOutput.append(output);
        publishProgress(new String[]{output});
    }
    
	/**
	 * Decides the next step after a trace. A finished game-server trace with an IP reports
	 * success. A finished SDK trace with a config URL starts the URL check. Any other case sends
	 * the handler a failure code matching the step.
	 */
	@Override
	public void onTraceFinished() {
		if (!TextUtils.isEmpty(gameServerIp) && checkStep == stepTraceGameServer) {
			if (listener != null) {
				listener.onDelayCheck(true, 9000000, gameServerIp);
			}
	        
	        // This is the only place the chain reports success, after both traces have finished.
	        reportResult();
		} else if (sdkCfg != null && !TextUtils.isEmpty(sdkCfg.getUrl()) && checkStep == stepTraceSdkServer) {
			/*
			 * trigger url check
			 */
			if (null != listener) {
				// DNS success is confirmed only here, once the SDK trace has finished.
				listener.onDnsCheck(true, 9000000, sdkCfg.getDomain(), remoteHost);
			}
			// Runs UrlCheckTask, which goes on to the game server telnet probe.
			TaskExecutor.execute(new UrlCheckTask());
		} else {
			// Sends 9000008 for the game-server step and 9000003 otherwise; the handler turns
			// these into delay and DNS failure reports.
			if (checkStep == stepTraceGameServer) {
				handler.sendEmptyMessage(9000008);
			} else {
				handler.sendEmptyMessage(9000003);
			}
		}
	}
}
