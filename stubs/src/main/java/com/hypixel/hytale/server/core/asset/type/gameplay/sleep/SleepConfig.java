package com.hypixel.hytale.server.core.asset.type.gameplay.sleep;

/** Stand-in for the Hytale server: the engine's sleep window of one world. */
public class SleepConfig {
    private double[] allowedSleepHoursRange = {19.5, 5.5};
    private float wakeUpHour = 5.5F;

    public double[] getAllowedSleepHoursRange() {
        return allowedSleepHoursRange;
    }

    public float getWakeUpHour() {
        return wakeUpHour;
    }
}
