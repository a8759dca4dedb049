/*
 * Holds the data for one detected face: a bounding box, the positions of both eyes, and attribute
 * results such as gender, expression, scores, a face-poem category and five-line values.
 * QQFace.DetectFace returns these in arrays. All fields are public and mutable. The copy
 * constructor builds a copy whose arrays can be changed without touching the source. scale adjusts
 * the box when the image size changes, and toString gives a short summary for logs.
 */
package com.tencent.zebra.util.qqface;

public class QQFaceNode
{
	private static final String TAG = "QQFaceNode";

    /**
     * Face-poem categories run from 0 to 24, with -1 for unknown, and are stored in facePoem.
     */
    public static final int FMFacePoemUnknown = -1;
	public static final int FMFacePoemHanQingMu = 0;
	public static final int FMFacePoemTaoHuaYan = 1;
	public static final int FMFacePoemGouHunYan = 2;
	public static final int FMFacePoemMeiRenMu = 3;
	public static final int FMFacePoemFangDianYan = 4;
	public static final int FMFacePoemYingTaoKou = 5;
	public static final int FMFacePoemHaoYaKou = 6;
	public static final int FMFacePoemShanJieWen = 7;
	public static final int FMFacePoemDuoCaiZui = 8;
	public static final int FMFacePoemXingGanChun = 9;
	public static final int FMFacePoemLuoLiBi = 10;
	public static final int FMFacePoemChiHuoBi = 11;
	public static final int FMFacePoemBaGuaBi = 12;
	public static final int FMFacePoemYinYuanBi = 13;
	public static final int FMFacePoemFuGuiBi = 14;
	public static final int FMFacePoemDiaoChanMe = 15;
	public static final int FMFacePoemFeiWenMei = 16;
	public static final int FMFacePoemZhengQiMei = 17;
	public static final int FMFacePoemGuoMeiMei = 18;
	public static final int FMFacePoemDuoZhiMei = 19;
	public static final int FMFacePoemDuoQingLian = 20;
	public static final int FMFacePoemBaiBaiHe = 21;
	public static final int FMFacePoemTaoHuaMian = 22;
	public static final int FMFacePoemYanRuYu = 23;
	public static final int FMFacePoemQingChengMian = 24;

    /**
     * Gender codes. The gender field starts at FaceGenderInvalid until it is set.
     */
    public static final int FaceGenderInvalid = -1;
    public static final int FaceGenderMale = 0;
    public static final int FaceGenderFemale = 1;
    public static final int FaceGenderFemaleChunGe = 2;

	public int x;//!< X coordinate of the top-left corner
    public int y;//!< Y coordinate of the top-left corner
    public int w;//!< Width of boundary box
    public int h;//!< Height of boundary box
    public float angle;//!< reserve
    public int eyeLeftX;//!< X coordinate of the left eye
    public int eyeLeftY;//!< Y coordinate of the left eye
    public int eyeRightX;//!< X coordinate of the right eye
    public int eyeRightY;//!< Y coordinate of the right eye

    //!< QQFaceInfo 
    public int gender = FaceGenderInvalid;//!< gender
    public int expression; //!< expression 0.- 1.+
    public int beauty; //!< Smile
    public int honey; //!< Honey
    public int impression; //!< Impression
    /**
     * Unlike gender, this field has no initializer, so a freshly built node reads 0
     * (FMFacePoemHanQingMu) rather than FMFacePoemUnknown.
     */
    public int facePoem;
    /**
     * May stay null. The copy constructor and toString both handle the null case.
     */
    public int[] fiveLines = null; //!< five line
    public String[] fiveLinesId= null;
    public String impressionId;

    public QQFaceNode() {
       ;
    }

    /**
     * Copies every field. Both arrays are cloned, so editing the copy's fiveLines or fiveLinesId
     * leaves the source untouched. The String elements and impressionId are shared, which is
     * harmless because Strings cannot change.
     */
    public QQFaceNode(QQFaceNode node) {
        this();
        x = node.x;
        y = node.y;
        w = node.w;
        h = node.h;
        angle = node.angle;
        eyeLeftX = node.eyeLeftX;
        eyeLeftY = node.eyeLeftY;
        eyeRightX = node.eyeRightX;
        eyeRightY = node.eyeRightY;
        gender = node.gender;
        expression = node.expression;
        beauty = node.beauty;
        honey = node.honey;
        facePoem = node.facePoem; 
        impression = node.impression;
        fiveLines = node.fiveLines != null ? node.fiveLines.clone() : null;
        fiveLinesId = node.fiveLinesId != null ? node.fiveLinesId.clone() : null;
        impressionId = node.impressionId;
    }

    /**
     * Scales only the bounding box; the eye coordinates keep their old scale. The int cast
     * truncates toward zero: x=101 with scaleWidth 0.5 gives 50, and w=3 gives 1.
     */
    public void scale(float scaleWidth, float scaleHeight) {
        x = (int)(x*scaleWidth);
        y = (int)(y*scaleHeight);
        w = (int)(w*scaleWidth);
        h = (int)(h*scaleHeight);
    }

    /**
     * Leaves out angle, eye positions, facePoem and the id strings. The fiveLines values are
     * joined with spaces, including a trailing one, and a null array prints as empty.
     */
    public String toString() {
               String fiveLineStr = "";
                if (fiveLines != null) {
                   for (int point:fiveLines) {
                       fiveLineStr += (""+point +" ");
                   }
                }
		return "QQFaceNode{" +
                "x=" + x +
                ", y=" + y +
                ", w=" + w +
                ", h=" + h +
                ", gender=" + gender +
                ", expression=" + expression +
                ", beauty=" + beauty +
                ", honey=" + honey +
                ", impression=" + impression +
                ", fiveLines=" + fiveLineStr +
                '}';
    }
}
