/*
 * Encodes a fetch request as a JCE struct: a uuid, a list of res_id values and a preferred image
 * type, under tags 0, 1 and 2 in both writeTo and readFrom.
 */
package face_style;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class face_style_request_get extends JceStruct {
    static ArrayList cache_res_id;
    public String uuid = "";
    public ArrayList res_id = null;
    public int prefer_imgtype = 0;

    public face_style_request_get() {
    }

    public face_style_request_get(String uuid, ArrayList res_id, int prefer_imgtype) {
        this.uuid = uuid;
        this.res_id = res_id;
        this.prefer_imgtype = prefer_imgtype;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.uuid, 0);
        out.write(this.res_id, 1);
        out.write(this.prefer_imgtype, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.uuid = in.readString(0, true);
        // The one-Integer list tells the JCE reader that tag 1 holds a list of integers; it is
        // built once and shared by all instances.
        if (cache_res_id == null) {
            cache_res_id = new ArrayList();
            cache_res_id.add(0);
        }
        this.res_id = ((ArrayList)in.read(cache_res_id, 1, true));
        this.prefer_imgtype = in.read(this.prefer_imgtype, 2, true);
    }
}
