/*
 * Holds the array of QQFaceNode results for one analysed picture.
 */
package com.tencent.zebra.util.qqface;

/**
 * The faces found in one picture, as the face attribute analysis returns them.
 */
public class QQFaceInfo
{
    public QQFaceNode[] faceNodes;
}
