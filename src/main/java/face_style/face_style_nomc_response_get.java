/*
 * Holds an image result as a JCE struct: an image type, required face bytes under tag 1 and
 * optional alpha bytes under tag 2. writeTo and readFrom use the same tags, so a reply without
 * alpha data still round-trips.
 */
package face_style;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class face_style_nomc_response_get extends JceStruct {
    static byte[] cache_alphacontent;
    static byte[] cache_facecontent;
    public int imgtype = 0;
    public byte[] facecontent = null;
    public byte[] alphacontent = null;

    public face_style_nomc_response_get() {
    }

    public face_style_nomc_response_get(int imgtype, byte[] facecontent, byte[] alphacontent) {
        this.imgtype = imgtype;
        this.facecontent = facecontent;
        this.alphacontent = alphacontent;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.imgtype, 0);
        out.write(this.facecontent, 1);
        // Tag 2 is optional, so a null alphacontent is left out of the stream instead of being
        // written.
        if (this.alphacontent != null) {
            out.write(this.alphacontent, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.imgtype = in.read(this.imgtype, 0, true);
        if (cache_facecontent == null) {
            cache_facecontent = new byte[1];
            cache_facecontent[0] = 0;
        }
        this.facecontent = in.read(cache_facecontent, 1, true);
        if (cache_alphacontent == null) {
            cache_alphacontent = new byte[1];
            cache_alphacontent[0] = 0;
        }
        // Read with required false, so an absent tag 2 is not an error.
        this.alphacontent = in.read(cache_alphacontent, 2, false);
    }
}
