/*
 * Holds one face-style result as a JCE struct: a res_id, five component id strings, the closest
 * hair id with a flip flag, an image type, face bytes and optional alpha bytes. writeTo and
 * readFrom share tags 0 to 10, and tags 0 to 9 are required while only tag 10 may be missing. The
 * two static arrays are shared one-byte prototypes that tell the JCE reader tags 9 and 10 hold
 * byte arrays.
 */
package face_style;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class face_style_response_get extends JceStruct {
    static byte[] cache_alphacontent;
    static byte[] cache_facecontent;
    public int res_id = 0;
    public String backgroundid = "";
    public String glassesid = "";
    public String hairid = "";
    public String foregroundid = "";
    public String clothesid = "";
    public String closest_hair = "";
    public int closest_hair_flip = 0;
    public int imgtype = 0;
    public byte[] facecontent = null;
    public byte[] alphacontent = null;

    public face_style_response_get() {
    }

    public face_style_response_get(int res_id, String backgroundid, String glassesid, String hairid, String foregroundid, String clothesid, String closest_hair, int closest_hair_flip, int imgtype, byte[] facecontent, byte[] alphacontent) {
        this.res_id = res_id;
        this.backgroundid = backgroundid;
        this.glassesid = glassesid;
        this.hairid = hairid;
        this.foregroundid = foregroundid;
        this.clothesid = clothesid;
        this.closest_hair = closest_hair;
        this.closest_hair_flip = closest_hair_flip;
        this.imgtype = imgtype;
        this.facecontent = facecontent;
        this.alphacontent = alphacontent;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.res_id, 0);
        out.write(this.backgroundid, 1);
        out.write(this.glassesid, 2);
        out.write(this.hairid, 3);
        out.write(this.foregroundid, 4);
        out.write(this.clothesid, 5);
        out.write(this.closest_hair, 6);
        out.write(this.closest_hair_flip, 7);
        out.write(this.imgtype, 8);
        out.write(this.facecontent, 9);
        // A null alphacontent is left out of the stream, which readFrom accepts because it reads
        // tag 10 as optional.
        if (this.alphacontent != null) {
            out.write(this.alphacontent, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        // Reads run in ascending tag order, matching writeTo, and a missing required tag from 0 to
        // 9 raises an error.
        this.res_id = in.read(this.res_id, 0, true);
        this.backgroundid = in.readString(1, true);
        this.glassesid = in.readString(2, true);
        this.hairid = in.readString(3, true);
        this.foregroundid = in.readString(4, true);
        this.clothesid = in.readString(5, true);
        this.closest_hair = in.readString(6, true);
        this.closest_hair_flip = in.read(this.closest_hair_flip, 7, true);
        this.imgtype = in.read(this.imgtype, 8, true);
        if (cache_facecontent == null) {
            cache_facecontent = new byte[1];
            cache_facecontent[0] = 0;
        }
        this.facecontent = in.read(cache_facecontent, 9, true);
        if (cache_alphacontent == null) {
            cache_alphacontent = new byte[1];
            cache_alphacontent[0] = 0;
        }
        // This is the only optional read, so an absent tag 10 is not an error.
        this.alphacontent = in.read(cache_alphacontent, 10, false);
    }
}
