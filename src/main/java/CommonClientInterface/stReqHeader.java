/*
 * Request header nesting stReqComm; reqComm has no default and starts null, unlike the two strings
 * beside it.
 */
package CommonClientInterface;

import com.qq.jce.JceStruct;

/**
 * Common header of every request and reply. Request header: the common fields, the servant and the function called.
 */
public final class stReqHeader extends JceStruct {

    public stReqComm reqComm;
    public String sApply = "";
    public String sCmd = "";
}
