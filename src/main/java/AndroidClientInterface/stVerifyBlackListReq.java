/*
 * Request struct carrying one device model name for the blacklist check; strModelName starts
 * empty.
 */
package AndroidClientInterface;

import com.qq.jce.JceStruct;

/**
 * Android servant. Asks whether a device model is on the blacklist.
 */
public final class stVerifyBlackListReq extends JceStruct {

    public String strModelName = "";
}
