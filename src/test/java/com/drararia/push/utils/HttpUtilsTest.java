package com.drararia.push.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drararia.push.PushTestBase;
import com.drararia.push.config.ConfigByDrararia;

import java.util.Collections;

import org.junit.Test;

public class HttpUtilsTest extends PushTestBase {

    @Test
    public void httpPostSendsItsParametersAndReturnsTheAnswer() {
        // appId takes a list of ids even for a single app, matching the array the push API reads.
        HttpUtils.ResponseObj answer = HttpUtils.httpPost(ConfigByDrararia.APPDETAIL,
                Collections.<String, Object>singletonMap("appId", Collections.singletonList("1002")));
        assertEquals(200, answer.code);
        // The body doubles as the failure message, so a failed match shows what came back.
        assertTrue(answer.result, answer.result.contains("天气通"));
    }
}
