/* Stand-in of the WeChat open SDK's SendMessageToWX (not the real SDK). */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return COMMAND_SENDMESSAGE_TO_WX;
        }

        /**
         * Writes only scene, description, thumbnail and the media object's keys; the WeChat SDK's
         * message bundle also holds other fields, such as the title.
         */
        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            bundle.putString("_wxobject_description", message.description);
            bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
            message.mediaObject.serialize(bundle);
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return BaseReq.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
