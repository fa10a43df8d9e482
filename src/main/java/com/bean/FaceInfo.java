package com.bean;

import java.io.Serializable;

/**
 * One face of a face-recognition notice, with the notice's one-letter keys. Handed to the face
 * screens through putExtra as part of an ArrayList.
 */
public class FaceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Key of the face picture, asked for with FaceUtil.reqGetAlarmImgBin. */
    public String B;
    /** Name of the person, empty when unknown. */
    public String N;
    /** Similarity in percent. */
    public int D;
    /** List the face matched: 0 white list, 1 black list, other values a stranger. */
    public int M;
}
