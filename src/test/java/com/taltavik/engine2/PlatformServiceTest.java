package com.taltavik.engine2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlatformServiceTest {
    @Test
    public void hashFoldsEachCharacterAndNegatesAnOverflow() {
        assertEquals(592, PlatformService.computeHash("A"));
        // the fold overflows to -221514359, which is negated
        assertEquals(221514359, PlatformService.computeHash("zzzzzzz"));
    }
}
