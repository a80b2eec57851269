package com.pelvidor.api;

public final class R {
    public static final class string {
        public static final int all = 0x7f0b0001;
        public static final int app_name = 0x7f0b0000;
        public static final int body_weight_exercises = 0x7f0b0004;
        public static final int cardio = 0x7f0b0006;
        public static final int cardio_equipment = 0x7f0b0002;
        public static final int exercises = 0x7f0b0008;
        public static final int sports = 0x7f0b0007;
        public static final int sports_and_fitness = 0x7f0b0003;
        public static final int strength = 0x7f0b0009;
        public static final int strength_equipment = 0x7f0b0005;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0005;
        public static final int AppTheme = 0x7f0a0006;
    }
}
