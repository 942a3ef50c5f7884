/*
 * Round-trips each face_style struct through JceOutputStream and JceInputStream and checks the
 * fields that come back. It also checks that reading stRspHeader without its required tags throws,
 * and that the header supports equals, clone and both display formats.
 */
package face_style;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import QualaLio.stRspHeader;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class JceStructTest {

    /**
     * Writes one struct and reads the bytes into a fresh one, which is returned so its fields can
     * be checked.
     */
    private static <T extends JceStruct> T roundTrip(JceStruct in, T out) {
        JceOutputStream os = new JceOutputStream();
        in.writeTo(os);
        out.readFrom(new JceInputStream(os.toByteArray()));
        return out;
    }

    @Test
    public void structsReadBackWhatTheyWrote() {
        byte[] img = {1, 2, 3};
        face_style_request_new req = roundTrip(new face_style_request_new("u1", img, 2, 10, 20, 30, 40, 3, 1, 0, 7),
                new face_style_request_new());
        assertEquals("u1", req.uuid);
        assertArrayEquals(img, req.imgbuf);
        assertEquals(40, req.face_h);
        assertEquals(7, req.platform);

        face_style_request_get get = roundTrip(new face_style_request_get("u2", new ArrayList<>(Arrays.asList(4, 5, 6)), 1),
                new face_style_request_get());
        assertEquals(Arrays.asList(4, 5, 6), get.res_id);
        assertEquals(1, get.prefer_imgtype);

        // The last argument, alphacontent, is null; it must still be null after the round trip.
        face_style_response_get rsp = roundTrip(new face_style_response_get(9, "bg", "gl", "hair", "fg", "cl", "ch", 1, 2, img, null),
                new face_style_response_get());
        assertEquals("ch", rsp.closest_hair);
        assertArrayEquals(img, rsp.facecontent);
        assertNull("the optional alpha was left out", rsp.alphacontent);

        face_style_nomc_request_new nomc = roundTrip(new face_style_nomc_request_new("u3", img, 1, 1, 2, 3, 4, "hi", 1),
                new face_style_nomc_request_new());
        assertEquals("hi", nomc.text);
        assertEquals(4, nomc.face_h);
        face_style_nomc_response_get nomcRsp = roundTrip(new face_style_nomc_response_get(3, img, img),
                new face_style_nomc_response_get());
        assertArrayEquals(img, nomcRsp.alphacontent);
    }

    @Test
    public void missingRequiredTagIsReported() {
        // The stream holds only tag 5, so the header's required fields are missing.
        JceOutputStream os = new JceOutputStream();
        os.write(5, 0);
        try {
            new stRspHeader().readFrom(new JceInputStream(os.toByteArray()));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void headerComparesClonesAndDisplays() {
        // equals compares both fields: same code and message are equal, and a different message is
        // not.
        stRspHeader header = roundTrip(new stRspHeader(-2, "bad"), new stRspHeader());
        assertEquals(new stRspHeader(-2, "bad"), header);
        assertFalse(header.equals(new stRspHeader(-2, "other")));
        stRspHeader copy = (stRspHeader) header.clone();
        assertNotSame(header, copy);
        assertEquals(header, copy);
        StringBuilder sb = new StringBuilder();
        header.display(sb, 1);
        // display writes each field on its own line, indented by one tab per level; displaySimple
        // joins the values with "|".
        assertEquals("\tiRet: -2\n\tsErrmsg: bad\n", sb.toString());
        sb.setLength(0);
        header.displaySimple(sb, 0);
        assertEquals("-2|bad", sb.toString());
    }
}
