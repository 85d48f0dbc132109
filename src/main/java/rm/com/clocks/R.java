package rm.com.clocks;

public final class R {
    public static final class id {
        public static final int bold = 0x7f090072;
        public static final int light = 0x7f0901b0;
        public static final int regular = 0x7f090286;
        public static final int thin = 0x7f090311;
    }

    public static final class styleable {
        public static final int[] ClockImageView = { 0x7f0400a0, 0x7f040155, 0x7f040158, 0x7f040161, 0x7f04016b, 0x7f040206, 0x7f040222, 0x7f0402b3 };
        public static final int ClockImageView_clockColor = 0x0; // attr:clockColor
        public static final int ClockImageView_frameWidth = 0x1; // attr:frameWidth
        public static final int ClockImageView_hasFrame = 0x2; // attr:hasFrame
        public static final int ClockImageView_hours = 0x3; // attr:hours
        public static final int ClockImageView_indeterminateSpeed = 0x4; // attr:indeterminateSpeed
        public static final int ClockImageView_minutes = 0x5; // attr:minutes
        public static final int ClockImageView_pointerWidth = 0x6; // attr:pointerWidth
        public static final int ClockImageView_timeSetDuration = 0x7; // attr:timeSetDuration
    }

    public static final class attr {
        public static final int clockColor = 0x7f0400a0; // attr:clockColor
        public static final int frameWidth = 0x7f040155; // attr:frameWidth
        public static final int hasFrame = 0x7f040158; // attr:hasFrame
        public static final int hours = 0x7f040161; // attr:hours
        public static final int indeterminateSpeed = 0x7f04016b; // attr:indeterminateSpeed
        public static final int minutes = 0x7f040206; // attr:minutes
        public static final int pointerWidth = 0x7f040222; // attr:pointerWidth
        public static final int timeSetDuration = 0x7f0402b3; // attr:timeSetDuration
    }
}
