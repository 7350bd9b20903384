/* Stand-in of the WeChat open SDK's PayResp (not the real SDK). */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return BaseReq.COMMAND_PAY_BY_WX;
    }
}
