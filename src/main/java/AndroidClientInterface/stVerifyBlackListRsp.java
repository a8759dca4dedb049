/*
 * Reply struct holding the model's blacklist mask as an int, with no bits set until filled.
 */
package AndroidClientInterface;

import com.qq.jce.JceStruct;

/**
 * Android servant. Blacklist mask of the model: bit 1 general, bit 2 EXIF.
 */
public final class stVerifyBlackListRsp extends JceStruct {

    public int iValue = 0;
}
