/*
 * Carries one face-style request as a JCE struct: image bytes, an image type, a face rectangle, a
 * text string and a gender preference. writeTo serializes the nine fields under tags 0 to 8, and
 * readFrom reads the same tags back with each marked required. Both sides must therefore keep tag
 * numbers and types in step.
 */
package face_style;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class face_style_nomc_request_new extends JceStruct {
    /**
     * One-element prototype shared by all instances that tells the JCE reader tag 1 holds a byte
     * array. It is created on the first readFrom and never changed afterwards.
     */
    static byte[] cache_imgbuf;
    public String uuid = "";
    public byte[] imgbuf = null;
    public int imgtype = 0;
    public int face_x = 0;
    public int face_y = 0;
    public int face_w = 0;
    public int face_h = 0;
    public String text = "";
    public int prefer_gender = 0;

    public face_style_nomc_request_new() {
    }

    public face_style_nomc_request_new(String uuid, byte[] imgbuf, int imgtype, int face_x, int face_y, int face_w, int face_h, String text, int prefer_gender) {
        this.uuid = uuid;
        this.imgbuf = imgbuf;
        this.imgtype = imgtype;
        this.face_x = face_x;
        this.face_y = face_y;
        this.face_w = face_w;
        this.face_h = face_h;
        this.text = text;
        this.prefer_gender = prefer_gender;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.uuid, 0);
        out.write(this.imgbuf, 1);
        out.write(this.imgtype, 2);
        out.write(this.face_x, 3);
        out.write(this.face_y, 4);
        out.write(this.face_w, 5);
        out.write(this.face_h, 6);
        out.write(this.text, 7);
        out.write(this.prefer_gender, 8);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.uuid = in.readString(0, true);
        if (cache_imgbuf == null) {
            cache_imgbuf = new byte[1];
            cache_imgbuf[0] = 0;
        }
        this.imgbuf = in.read(cache_imgbuf, 1, true);
        // Each int read passes the current field value as its default, but every tag here is
        // required, so a missing tag raises an error rather than falling back.
        this.imgtype = in.read(this.imgtype, 2, true);
        this.face_x = in.read(this.face_x, 3, true);
        this.face_y = in.read(this.face_y, 4, true);
        this.face_w = in.read(this.face_w, 5, true);
        this.face_h = in.read(this.face_h, 6, true);
        this.text = in.readString(7, true);
        this.prefer_gender = in.read(this.prefer_gender, 8, true);
    }
}
