/*
 * Checks that runJs escapes single quotes, backslashes, newlines and carriage returns in the
 * script it logs. It also checks that LogUtil.getProcessName finds this JVM's process name and
 * returns null for the invalid pid -1.
 */
package com.welvoza.thinking.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvoza.thinking.AppTestBase;

import org.junit.Test;

import java.util.List;

/** Events to the game, and process names. */
public class UtilsTest extends AppTestBase {

    @Test
    public void runJsDispatchesEscapedEvent() {
        Cocos2dxJavascriptUtils.runJs("it's", "a\\b\nc\rd'");
        assertEquals(List.of("cc.eventManager.dispatchCustomEvent('it\\'s','a\\\\b\\nc\\rd\\'' )"), bridge());
    }

    @Test
    public void processNameIsReadOrNull() {
        assertTrue(LogUtil.getProcessName((int) ProcessHandle.current().pid()).contains("java"));
        assertNull(LogUtil.getProcessName(-1));
    }
}
