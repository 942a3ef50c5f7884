/*
 * Checks that FilterRawGet reads a named resource stored beside its class, and that a name with no
 * such resource gives null instead of a stream.
 */
package com.tencent.view.raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class FilterRawGetTest {

    @Test
    public void readsResourcesUnderItsPackage() throws Exception {
        try (InputStream in = new FilterRawGet().getInpuStream("sample.dat")) {
            assertEquals("raw filter data\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertNull(new FilterRawGet().getInpuStream("missing.dat"));
    }
}
