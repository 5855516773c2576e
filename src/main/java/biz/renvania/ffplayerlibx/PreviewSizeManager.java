/*
 * Chooses preview sizes through a swappable SizeStrategy selected by SizeMode. setMode builds a
 * new strategy from the factory, and each strategy reads the screen width and height once in its
 * constructor and derives fixed even side lengths from them. getSize returns a square of one
 * derived side, and adjustSize writes into the caller's Point, ignoring the path. When
 * GlobalConfig.isVip is set, normalizeSize further scales the medium, fit-screen and low results
 * to 30 percent.
 */
package biz.renvania.ffplayerlibx;

import android.graphics.Point;

import app.player.GlobalConfig;

import util.DensityUtil;

public class PreviewSizeManager {
    /**
     * Each call returns a fresh strategy instance, so every setMode call measures the screen
     * again.
     */
    private SizeStrategyFactory strategyFactory = new SizeStrategyFactory() {
        @Override
        public SizeStrategy createMedium() {
            return new MediumSizeStrategy();
        }

        @Override
        public SizeStrategy createMediaSize() {
            return new MediaSizeStrategy();
        }

        @Override
        public SizeStrategy createLow() {
            return new LowSizeStrategy();
        }

        @Override
        public SizeStrategy createFitScreen() {
            return new FitScreenStrategy();
        }
    };
    private SizeStrategy strategy;
    private SizeMode mode;

    private static PreviewSizeManager instance;

    /**
     * Created lazily by getInstance. The first setMode already builds and measures a
     * FitScreenStrategy through GlobalConfig.context before the permission check may replace it
     * with the medium one.
     */
    private PreviewSizeManager() {
        setMode(SizeMode.RECYCLE_FIT_SCREEN);
        if (GlobalConfig.hasPermission) {
            setMode(SizeMode.RECYCLE_FIT_SCREEN_MEDIUM);
        }
    }

    public static PreviewSizeManager getInstance() {
        if (instance == null) {
            instance = new PreviewSizeManager();
        }
        return instance;
    }

    /**
     * Shrinks a size within range to 30 percent, rounding each side up to an even number.
     */
    private static void normalizeSize(Point size) {
        // Applies only when GlobalConfig.isVip is set. A null point, or one with either side below
        // 150 or above 100000, is left unchanged.
        if (GlobalConfig.isVip) {
            if (size == null) {
                return;
            }
            if (size.x < 150) {
                return;
            }
            if (size.y < 150) {
                return;
            }
            if (size.x > 100000) {
                return;
            }
            if (size.y > 100000) {
                return;
            }

            // The cast truncates the float product. Example: 1280 becomes 384 and stays; 1350
            // gives 405, which is odd and becomes 406.
            int x = (int) (size.x * 0.3f);
            if (x > 0) {
                x = x % 2 == 1 ? x + 1 : x;
                size.x = x;
            }
            int y = (int) (size.y * 0.3f);
            if (y > 0) {
                y = y % 2 == 1 ? y + 1 : y;
                size.y = y;
            }
        }
    }

    public Point getSize() {
        return strategy.getSize();
    }

    /**
     * The strategy writes its result into size; no new Point is returned.
     */
    public void adjustSize(String path, Point size) {
        strategy.adjustSize(path, size);
    }


    public SizeStrategy getStrategy() {
        return strategy;
    }

    /**
     * Sets a strategy directly without updating mode, so a later setMode replaces it.
     */
    public void setStrategy(SizeStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Each call replaces the strategy with a fresh one, so the screen is measured at that moment;
     * all four SizeMode values have a case.
     */
    public void setMode(SizeMode mode) {
        this.mode = mode;
        switch (mode) {
            case MEDIA_SIZE:
                strategy = strategyFactory.createMediaSize();
                break;
            case RECYCLE_FIT_SCREEN:
                strategy = strategyFactory.createFitScreen();
                break;
            case RECYCLE_FIT_SCREEN_LOW:
                strategy = strategyFactory.createLow();
                break;
            case RECYCLE_FIT_SCREEN_MEDIUM:
                strategy = strategyFactory.createMedium();
                break;
        }
    }


    public interface SizeStrategyFactory {
        SizeStrategy createMedium();

        SizeStrategy createMediaSize();

        SizeStrategy createLow();

        SizeStrategy createFitScreen();
    }

    /**
     * Uses the shorter screen side capped at 1080; for example, a 720x1280 screen gives 720. No
     * VIP scaling is applied in this strategy.
     */
    private static class MediaSizeStrategy extends SizeStrategy {

        private int shortSide = -1;

        public MediaSizeStrategy() {
            int screenWidth = DensityUtil.getScreenWidth(GlobalConfig.context);
            int screenHeight = DensityUtil.getScreenHeight(GlobalConfig.context);
            shortSide = Math.min(screenWidth, screenHeight);
            if (shortSide > 1080) {
                shortSide = 1080;
            }

        }

        @Override
        public Point getSize() {
            return new Point(shortSide, shortSide);
        }

        /**
         * Keeps the caller's size and only rounds each odd side up to even, e.g. 1081x721 becomes
         * 1082x722.
         */
        @Override
        public void adjustSize(String path, Point size) {
            int x = size.x;
            int y = size.y;
            x = x % 2 == 1 ? x + 1 : x;
            y = y % 2 == 1 ? y + 1 : y;
            size.x = x;
            size.y = y;
        }
    }


    private static class MediumSizeStrategy extends SizeStrategy {
        private int shortSide = -1;
        private int longSide = -1;

        /**
         * Example on a 1080x2340 screen: the short side is round(1080*0.7)=756 and the long side
         * is round(2340*0.8)=1872, both already even. Only the short side is capped at 1080.
         */
        public MediumSizeStrategy() {
            int screenWidth = DensityUtil.getScreenWidth(GlobalConfig.context);
            int screenHeight = DensityUtil.getScreenHeight(GlobalConfig.context);
            shortSide = Math.round(Math.min(screenWidth, screenHeight) * 0.7f);
            if (shortSide > 1080) {
                shortSide = 1080;
            }
            shortSide = shortSide % 2 == 1 ? shortSide + 1 : shortSide;

            longSide = Math.round(Math.max(screenWidth, screenHeight) * 0.8f);
            longSide = longSide % 2 == 1 ? longSide + 1 : longSide;
        }

        /**
         * Square of the long side; with VIP scaling, 1872 on the example screen becomes 561 and
         * then 562.
         */
        @Override
        public Point getSize() {
            Point size = new Point(longSide, longSide);
            normalizeSize(size);
            return size;
        }

        /**
         * Both sides become the short side, replacing the caller's proportions; with VIP scaling,
         * 756 becomes 226.
         */
        @Override
        public void adjustSize(String path, Point size) {
            size.x = size.y = shortSide;
            normalizeSize(size);
        }
    }


    private static class FitScreenStrategy extends SizeStrategy {
        private int longSide = -1;
        private int averageSide = -1;


        /**
         * Uses the integer mean of width and height capped at 1280: (1080+2340)/2 = 1710 is capped
         * to 1280. The long side is 80 percent of the larger side, 1872 here.
         */
        public FitScreenStrategy() {
            int screenWidth = DensityUtil.getScreenWidth(GlobalConfig.context);
            int screenHeight = DensityUtil.getScreenHeight(GlobalConfig.context);
            averageSide = (screenWidth + screenHeight) / 2;
            if (averageSide > 1280) {
                averageSide = 1280;
            }
            averageSide = averageSide % 2 == 1 ? averageSide + 1 : averageSide;
            longSide = Math.round(Math.max(screenWidth, screenHeight) * 0.8f);
            longSide = longSide % 2 == 1 ? longSide + 1 : longSide;
        }

        @Override
        public Point getSize() {
            Point size = new Point(longSide, longSide);
            normalizeSize(size);
            return size;
        }

        /**
         * Square of the averaged side, 1280x1280 on the example screen before VIP scaling.
         */
        @Override
        public void adjustSize(String path, Point size) {
            size.x = size.y = averageSide;
            normalizeSize(size);
        }
    }


    private static class LowSizeStrategy extends SizeStrategy {
        private int longSide = -1;
        private int shortSide = -1;

        /**
         * Takes 60 percent of each side, with the short side capped at 960; a 1080x2340 screen
         * gives 648 and 1404, both already even.
         */
        public LowSizeStrategy() {
            int screenWidth = DensityUtil.getScreenWidth(GlobalConfig.context);
            int screenHeight = DensityUtil.getScreenHeight(GlobalConfig.context);
            shortSide = Math.round(Math.min(screenWidth, screenHeight) * 0.6f);
            if (shortSide > 960) {
                shortSide = 960;
            }
            shortSide = shortSide % 2 == 1 ? shortSide + 1 : shortSide;
            longSide = Math.round(Math.max(screenWidth, screenHeight) * 0.6f);
            longSide = longSide % 2 == 1 ? longSide + 1 : longSide;
        }

        @Override
        public Point getSize() {
            Point size = new Point(longSide, longSide);
            normalizeSize(size);
            return size;
        }

        @Override
        public void adjustSize(String path, Point size) {
            size.x = size.y = shortSide;
            normalizeSize(size);
        }
    }


    /**
     * In the strategies here, getSize builds a new Point each time, while adjustSize writes into
     * the Point it is given.
     */
    public static abstract class SizeStrategy {
        public abstract Point getSize();

        public abstract void adjustSize(String path, Point size);
    }

    public enum SizeMode {
        MEDIA_SIZE,
        RECYCLE_FIT_SCREEN,
        RECYCLE_FIT_SCREEN_MEDIUM,
        RECYCLE_FIT_SCREEN_LOW,
    }
}
