/*
 * Reply header whose fields default to success (iRet 0) and an empty message; getSErrmsg only
 * returns the message field.
 */
package CommonClientInterface;

import com.qq.jce.JceStruct;

/**
 * Common header of every request and reply. Reply header: iRet 0 is success, anything else a failure described by sErrmsg.
 */
public final class stRspHeader extends JceStruct {

    public int iRet = 0;
    public String sErrmsg = "";

    public String getSErrmsg() {
        return sErrmsg;
    }
}
