/*
 * Exercises the JCE request path. UniPacket is encoded and read back with JceUtils.decodeResponse;
 * JceUtils.buildHeader and buildJceUrl address StandinServer; HttpUtil with an HttpListener
 * carries the bytes. send calls HttpUtil.run() on the test thread and takes the reply from the
 * byte callback, and post builds a blacklist request for any function name. The server is started
 * once for the class and serves a catalogue sync whose reply is LZ4-compressed, and an unknown
 * function that gets only an error header.
 */
package com.tencent.zebra.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import AndroidClientInterface.stVerifyBlackListReq;
import CommonClientInterface.stRspHeader;
import LBSClientInterfaceV2.AlarmInfo;
import LBSClientInterfaceV2.ForecastInfo;
import LBSClientInterfaceV2.stGetWeatherRsp;
import LBSClientInterfaceV2.stWeather;
import WMDBClientInterface.stVersions;
import WMDBClientInterface.stWMDBCombinReq;
import WMDBClientInterface.stWMDBCombinRsp;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.util.lz4.Lz4Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

import standin.server.StandinServer;

/** The JCE transport: packets survive encode/decode, and the stand-in server answers over HttpUtil. */
@RunWith(RobolectricTestRunner.class)
public class JceTransportTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandinServer.start();
    }

    @Test
    public void weatherReplyRoundTrip() {
        stWeather weather = new stWeather();
        weather.strCityName = "北京";
        weather.iTempMin = -7;
        weather.mapForecastInfo = new HashMap<Short, ForecastInfo>();
        ForecastInfo today = new ForecastInfo();
        today._uv_idx = 3;
        today._tmax = 18;
        weather.mapForecastInfo.put(Short.valueOf((short) 0), today);
        weather.mapAlarminfo = new HashMap<String, AlarmInfo>();
        AlarmInfo alarm = new AlarmInfo();
        alarm.stationId = 54511L;
        alarm.lat = 39.9f;
        weather.mapAlarminfo.put("54511", alarm);
        stGetWeatherRsp rsp = new stGetWeatherRsp();
        rsp.stWeather = weather;
        UniPacket packet = new UniPacket();
        packet.setServantName("LBS");
        packet.setFuncName("GetWeather");
        // A default header goes beside the body, and its iRet reads back as 0.
        packet.put("stRspHeader", new stRspHeader());
        packet.put("stGetWeatherRsp", rsp);

        // The packet's own encode output is decoded directly, with no network in between.
        UniPacket back = JceUtils.decodeResponse(packet.encode());

        stWeather got = ((stGetWeatherRsp) back.get("stGetWeatherRsp")).stWeather;
        assertEquals("北京", got.strCityName);
        assertEquals(-7, got.iTempMin);
        assertEquals(3, got.mapForecastInfo.get(Short.valueOf((short) 0))._uv_idx);
        assertEquals(18, got.mapForecastInfo.get(Short.valueOf((short) 0))._tmax);
        assertEquals(54511L, got.mapAlarminfo.get("54511").stationId);
        assertEquals(39.9f, got.mapAlarminfo.get("54511").lat, 0f);
        assertEquals(0, ((stRspHeader) back.get("stRspHeader")).iRet);
        // Asking for a name the packet never held gives null, not an exception.
        assertNull(back.get("stGetPoiInfoRsp"));
    }

    @Test
    public void truncatedPacketIsRejected() {
        UniPacket packet = new UniPacket();
        packet.put("stRspHeader", new stRspHeader());
        byte[] bytes = packet.encode();
        try {
            // With two bytes cut off, decodeResponse must throw IllegalArgumentException: a
            // successful decode reaches fail(), and any other exception escapes and fails the
            // test.
            JceUtils.decodeResponse(Arrays.copyOf(bytes, bytes.length - 2));
            fail("a cut packet decoded");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void catalogueSyncSendsOnlyNewerSetsCompressed() {
        // The client claims version 3 for one watermark set and 0 for the other, and the asserts
        // expect only the second to be sent: retWatermark 0 with no watermarks, and
        // retWatermarkInt 1 with timeClock first.
        stVersions held = new stVersions();
        held.setWatermarkVersion(3);
        held.setWatermarkVersionInt(0);
        stWMDBCombinReq req = new stWMDBCombinReq();
        req.versions = held;
        UniPacket packet = new UniPacket();
        packet.setServantName("WatermarkDB");
        packet.setFuncName("WMDBCombinCompress");
        packet.put("stReqHeader", JceUtils.buildHeader("WatermarkDB", "WMDBCombinCompress", "1", "device"));
        packet.put("stWMDBCombinReq", req);
        byte[] reply = send(JceUtils.buildJceUrl("WatermarkDB", "WMDBCombinCompress"), packet);

        // The reply body must be LZ4-decompressed before JceUtils can decode it.
        byte[] plain = Lz4Utils.decompress(reply, reply.length, 100000);
        stWMDBCombinRsp rsp = (stWMDBCombinRsp) JceUtils.decodeResponse(plain).get("stWMDBCombinRsp");
        assertEquals(0, rsp.retures.retWatermark);
        assertEquals(1, rsp.retures.retWatermarkInt);
        assertEquals(0, rsp.watermarks.size());
        assertEquals("timeClock", rsp.watermarksInt.get(0).id);
    }

    @Test
    public void unknownFunctionGetsAnErrorHeader() {
        // BadCam-1 is only the model name in the request body; the function name is what the
        // server cannot match.
        UniPacket reply = post("NoSuchCall", "BadCam-1");
        // An unknown function is answered with iRet -3 in the header and no response body.
        assertEquals(-3, ((stRspHeader) reply.get("stRspHeader")).iRet);
        assertNull(reply.get("stVerifyBlackListRsp"));
    }

    private UniPacket post(String func, String model) {
        stVerifyBlackListReq req = new stVerifyBlackListReq();
        req.strModelName = model;
        UniPacket packet = new UniPacket();
        packet.setServantName("Android");
        packet.setFuncName(func);
        // Sets UTF-8 explicitly, while the other packets in this class leave the encoding at its
        // default.
        packet.setEncodeName("UTF-8");
        packet.put("stReqHeader", JceUtils.buildHeader("Android", func, "1", "device"));
        packet.put("stVerifyBlackListReq", req);
        return JceUtils.decodeResponse(send(JceUtils.buildJceUrl("Android", func), packet));
    }

    private byte[] send(String url, UniPacket packet) {
        // A one-element array lets the anonymous listener hand the reply out; it stays null if no
        // byte callback fires during run().
        final byte[][] answer = new byte[1][];
        new HttpUtil(url, new HttpListener() {
            @Override
            public void onGetResponseSucceed(String string, int statusCode) {
            }

            @Override
            public void onGetResponseSucceed(byte[] data, int statusCode) {
                answer[0] = data;
            }

            @Override
            public void onGetResponseFailed(Exception e, int statusCode) {
                // A failed request throws from inside run(), failing the calling test with the
                // status code attached.
                throw new AssertionError("request failed with " + statusCode, e);
            }

            @Override
            public void onCloseReaderFailed(Exception e) {
            }
        }, packet.encode()).run();
        return answer[0];
    }
}
