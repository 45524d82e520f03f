package com.lorvoria.apache.commons.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LogFactoryTest {

    @Test
    public void theLevelSwitchesDebugLoggingOnAndOff() {
        final Log log = LogFactory.getLog(LogFactoryTest.class);
        LogFactory.setLevel("http");
        assertTrue(log.isDebugEnabled());
        LogFactory.setLevel("error");
        assertFalse(log.isDebugEnabled());
        assertTrue(log.isErrorEnabled());
    }
}
