/*
 * Supplies whole-degree trigonometry scaled by 1024, integer and float square roots, random
 * helpers, rectangle and point hit tests, sorting of a character list by sortY, string splitting,
 * bitmap rotation, byte storage and formatting of counts and durations. Angles pass as degrees
 * from 0 to 360. sin reads its table directly, while cos, tan, findTanIndex and angleOf read
 * tables that initTables must build first. saveShorts and saveUtf encode their data and hand the
 * bytes to saveBytes. The time helpers measure against GameManager.lastTimeMillis or
 * Log.currentTimeMillis().
 */
package app.util;

import com.team.sttt.GameMidlet;

import app.battle.GameScreen;
import app.game.GameManager;
import game.entity.GameCharacter;
import app.ui.Strings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

public class MathUtil {
    // Trigonometric tables for 0..90 degrees, values scaled by 1024
    private static short[] cosTable;
    /**
     * Tangent per degree scaled by 1024, filled by initTables; entry 90 holds Integer.MAX_VALUE.
     */
    private static int[] tanTable;
    private static short[] sinTable;
    public static GameScreen manager;
    static int initFlag;
    public static Random random;

    static {
        sinTable = new short[]{
                0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416,
                433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761,
                773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974,
                979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};
        manager = new GameScreen();
        initFlag = 1;
        // One generator shared by every random helper here.
        random = new Random();
    }

    public MathUtil() {
        super();
    }

    public static void initTables() {
        // Both tables stay null until this runs, so cos, tan, findTanIndex and angleOf need it
        // called first.
        cosTable = new short[91];
        tanTable = new int[91];
        int index = 0;
        while (index <= 90) {
            // cos(a) equals sin(90 - a), so the cosine table is the sine table read backwards;
            // e.g. cosTable[60] = sinTable[30] = 512.
            MathUtil.cosTable[index] = MathUtil.sinTable[90 - index];
            // Only index 90 has a zero cosine; the maximum int stands in for the infinite tangent
            // and avoids dividing by zero.
            if (MathUtil.cosTable[index] == 0) {
                MathUtil.tanTable[index] = 2147483647;
            } else {
                // Shifting the sine left by 10 keeps the quotient scaled by 1024; e.g. at 45
                // degrees (724 << 10) / 724 = 1024.
                MathUtil.tanTable[index] = (MathUtil.sinTable[index] << 10) / MathUtil.cosTable[index];
            }

            ++index;
        }
    }

    public static final int sin(int angle) {
        // Folds each quadrant onto the 0..90 table by symmetry; e.g. sin(150) = sinTable[30] = 512
        // and sin(210) = -512. Angles outside 0..360 index past the table and throw.
        if (angle >= 0 && angle < 90) {
            return MathUtil.sinTable[angle];
        } else if (angle >= 90 && angle < 180) {
            return MathUtil.sinTable[180 - angle];
        } else if (angle >= 180 && angle < 270) {
            return -MathUtil.sinTable[angle - 180];
        } else {
            return -MathUtil.sinTable[360 - angle];
        }
    }

    public static final int cos(int angle) {
        // The second and third quadrants are negative and the fourth positive; e.g. cos(120) =
        // -512 and cos(300) = 512.
        if (angle >= 0 && angle < 90) {
            return MathUtil.cosTable[angle];
        }
        if (angle >= 90 && angle < 180) {
            return -MathUtil.cosTable[180 - angle];
        }
        if (angle >= 180 && angle < 270) {
            return -MathUtil.cosTable[angle - 180];
        }
        return MathUtil.cosTable[360 - angle];
    }

    public static final int tan(int angle) {
        // Tangent is positive in the first and third quadrants, so angles 180..269 reuse the table
        // unsigned; e.g. tan(225) = tanTable[45] = 1024.
        if (angle >= 0 && angle < 90) {
            return MathUtil.tanTable[angle];
        } else if (angle >= 90 && angle < 180) {
            return -MathUtil.tanTable[180 - angle];
        } else if (angle >= 180 && angle < 270) {
            return MathUtil.tanTable[angle - 180];
        } else {
            return -MathUtil.tanTable[360 - angle];
        }
    }

    // Smallest angle whose tangent reaches the given value, or 0 if none does
    public static final int findTanIndex(int angle) {
        int index;
        // The argument is compared with tangents scaled by 1024, and the scan returns the first
        // degree at or above it, so fractional angles round up; e.g. 1024 gives 45, and 1000 also
        // gives 45 because tanTable[44] is 969.
        for (index = 0; index <= 90; index++) {
            if (MathUtil.tanTable[index] >= angle) {
                return index;
            }
        }
        index = 0;
        return index;
    }

    public static final int angleOf(int x, int y) {
        int angle;
        if (x != 0) {
            // The slope |y/x| scaled by 1024 gives a first-quadrant angle, which the sign tests
            // below reflect into the right quadrant; e.g. x = -10, y = 10 gives slope 1024, then
            // 45, then 180 - 45 = 135.
            angle = MathUtil.findTanIndex(Math.abs((y << 10) / x));
            if (y >= 0 && x < 0) {
                angle = 180 - angle;
            }

            if (y < 0 && x < 0) {
                angle += 180;
            }

            if (y < 0 && x >= 0) {
                angle = 360 - angle;
            }
        } else {
            // A vertical vector has no slope; the origin (0, 0) falls to the else branch and
            // yields 270.
            if (y > 0) {
                angle = 90;
            } else {
                angle = 270;
            }
        }
        return angle;
    }

    public static final int normalizeAngle(int angle) {
        // Java's % keeps the dividend's sign, so negatives need 360 added afterwards; e.g. -30
        // gives 330, and 725 gives 5.
        if (angle >= 360) {
            angle %= 360;
        }

        return angle < 0 ? angle % 360 + 360 : angle;
    }

    public static final int angleDiff(int angle1, int angle2) {
        // Gives the signed turn from angle1 to angle2 the short way round for inputs in 0..359;
        // e.g. 350 to 10 gives -340, adjusted to 20.
        int diff = angle2 - angle1;
        if (diff < -180) {
            diff += 360;
        } else if (diff > 180) {
            diff += -360;
        }

        return diff;
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int randomInt(int range) {
        // Returns 0 up to range - 1; Random.nextInt throws IllegalArgumentException unless range
        // is positive.
        return MathUtil.random.nextInt(range);
    }

    public static int nonZeroRandom(int number) {
        int value;
        // Redraws until the value is non-zero. nextInt() may be negative and % keeps its sign, so
        // the result lies strictly between -number and number; e.g. 5 gives one of -4..-1 or 1..4.
        // A number of 0 throws ArithmeticException.
        for (value = 0; value == 0; value = MathUtil.random.nextInt() % number) {
        }
        return value;
    }

    public static int randomSignedInRange(int min, int max) {
        // The magnitude lies in min..max-1 and a coin flip picks the sign; e.g. (2, 5) gives one
        // of ±2, ±3, ±4. max must exceed min or nextInt throws.
        int value = MathUtil.random.nextInt(max - min) + min;
        if (MathUtil.randomInt(2) == 0) {
            return -value;
        }

        return value;
    }

    public static int randomInRange(int min, int max) {
        return MathUtil.random.nextInt(max - min) + min;
    }

    public static int isqrt(int v) {
        int next;
        int guess;
        int result = 0;
        if (v > 0) {
            // Newton iteration: guess/2 + v/(2*guess) approximates the mean of guess and v/guess
            // in integer arithmetic, stopping once two estimates differ by at most 1. For v = 100
            // the guesses run 50, 26, 14, 10, 10 and 10 is returned. Zero and negative input
            // return 0.
            guess = (v + 1) / 2;
            while (true) {
                next = guess / 2 + (v / (guess * 2));
                if (Math.abs(guess - next) <= 1) {
                    return next;
                }
                guess = next;
            }
        }

        return result;
    }

    public static float sqrt(float v) {
        float next;
        float guess;
        float zero = 0f;
        if (v <= zero) {
            return zero;
        }

        // The same iteration in floats with the same tolerance of 1, so the result is coarse; e.g.
        // v = 2 starts at 1.5, next is 0.75 + 0.667 = 1.417, and that is returned.
        guess = (v + 1f) / 2f;
        do {
            next = guess / 2f + (v / (2f * guess));
            if (Math.abs(guess - next) > 1f) {
                guess = next;
                continue;
            }

            return next;
        } while (true);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        // Euclidean distance rounded through isqrt; e.g. (0,0) to (6,8) gives isqrt(100) = 10.
        return MathUtil.isqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return MathUtil.abs(x1 - x2) + MathUtil.abs(y1 - y2);
    }

    public static boolean rectsIntersect(int left1, int right1, int left2, int right2, int top1, int bottom1, int top2, int bottom2) {
        boolean intersects;

        // Horizontal extents come first in the parameter list, then vertical ones. Comparisons are
        // inclusive, so boxes sharing only an edge intersect.
        if (left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2) {
            intersects = true;
        } else {
            intersects = false;
        }

        return intersects;
    }

    public static boolean hasElapsed(long time, int timeout) {
        // Measures against the time stored in GameManager.lastTimeMillis, not a fresh clock read;
        // the test is strict, so exactly timeout ms elapsed is still false.
        return GameManager.lastTimeMillis - time > timeout;
    }

    public static byte[] invertBytes(byte[] data) {
        if(data != null) {
            int i = 0;
            while(i < data.length) {
                // XOR with all ones flips every bit in place, so the caller's array is changed and
                // returned; a second call restores it. Null is returned unchanged.
                data[i] = (byte)(data[i] ^ 0xFFFFFFFF);
                ++i;
            }
        }
        return data;
    }

    public static void saveBytes(String key, byte[] data) {
        GameMidlet.writeFile(key, data);
        return;
    }

    public static byte[] loadBytes(String key) {
        byte[] readFile = GameMidlet.readFile(key);
        return readFile;
    }

    public static void saveShorts(String key, short[] data) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            int i = 0;
            // Each short becomes two big-endian bytes, so the record is 2 * data.length bytes
            // long. Any exception, including a null array, is swallowed and nothing is saved.
            while(i < data.length) {
                out.writeShort(data[i]);
                ++i;
            }
            MathUtil.saveBytes(key, buffer.toByteArray());
            out.close();
        }catch(Exception e) {}
        return;
    }

    public static void saveUtf(String key, String data) throws Exception {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // writeUTF writes a two-byte length followed by modified UTF-8 bytes. Failures are
            // swallowed, leaving the record unwritten.
            out.writeUTF(data);
            MathUtil.saveBytes(key, buffer.toByteArray());
            out.close();
        }catch(Exception e) {}
        return;
    }

    public static boolean isNonConfigKey(String key) {
        // Returns false for any of the five listed keys and true otherwise, since compareTo is 0
        // only for equal strings. A null key throws NullPointerException.
        return key.compareTo("MAIN_user_pass") != 0 && key.compareTo("MAIN_CONFIG") != 0 && key.compareTo("MAIN_gameversion") != 0 && key.compareTo("MAIN_IndexServer") != 0 && key.compareTo("MAIN_ListServer") != 0;
    }

    /**
     * Sorts ascending by GameCharacter.sortY, so every element must be a GameCharacter. An empty
     * list does nothing. Errors are logged and can leave the list partly sorted.
     */
    public static void quickSort(ObjectList vector) {
        // An empty list passes high = -1, which quickSortRange treats as nothing to sort.
        MathUtil.quickSortRange(vector, 0, vector.size() - 1);
        return;
    }

    private static void quickSortRange(ObjectList vector, int low, int high) {
        // Ranges of zero or one element are already sorted. Each call leaves the pivot at its
        // final index, then sorts both sides, which exclude that index.
        if(high - low > 0) {
            try {
                // The pivot is the last element. Its sortY guarantees the left scan in partition
                // stops at or before high.
                int pivotIndex = MathUtil.partition(vector, low, high, ((GameCharacter)vector.get(high)).sortY);
                MathUtil.quickSortRange(vector, low, pivotIndex - 1);
                MathUtil.quickSortRange(vector, pivotIndex + 1, high);
            }catch(Exception e) {
                Log.print("Err recQuickSort");
                e.printStackTrace();
            }
        }
        return;
    }

    private static int partition(ObjectList vector, int low, int high, int pivot) {
        // left starts one before low because the loop increments before each test. The left scan
        // stops at the first sortY at or above the pivot, then the right scan moves down to the
        // first at or below it; entries between are swapped until the scans cross.
        int left = low - 1;
        int right = high;
        while(true) {
            left++;
            try {
                if (((GameCharacter) vector.get(left)).sortY >= pivot) {
                    while (right > 0) {
                        right--;
                        if (((GameCharacter) vector.get(right)).sortY <= pivot) {
                            break;
                        }
                    }
                    if (left >= right) {
                        // Swapping left with high puts the pivot between the smaller and larger
                        // entries; e.g. sortY 5, 1, 3 with pivot 3 become 1, 5, 3 after one swap,
                        // then 1, 3, 5, returning 1.
                        MathUtil.swapIfDifferent(vector, left, high);
                        return left;
                    }
                    MathUtil.swapIfDifferent(vector, left, right);
                }
            }
            catch(Exception e3) {
                Log.print("Err partitionIt");
                e3.printStackTrace();
                // On any failure the current left is returned as the pivot index, and the caller
                // carries on recursing around it.
                return left;
            }
        }
    }

    private static void swapIfDifferent(ObjectList vector, int index1, int index2) {
        Object second = vector.get(index2);
        // Entries with equal sortY are left in place, since swapping them would not change the
        // order. ObjectList.set takes the element first and the index second.
        if(((GameCharacter)vector.get(index2)).sortY != ((GameCharacter)vector.get(index1)).sortY) {
            vector.set(vector.get(index1), index2);
            vector.set(second, index1);
        }
        return;
    }

    public static void exchange(ObjectList vector, int index1, int index2) {
        // Unlike swapIfDifferent, always swaps whatever the sortY values.
        Object second = vector.get(index2);
        vector.set(vector.get(index1), index2);
        vector.set(second, index1);
        return;
    }

    public static String[] splitString(String s, String delimiter, int count) {
        String[] parts;
        // Each level splits off the text before the first delimiter and recurses on the rest with
        // count + 1; the deepest level, finding no delimiter, allocates count + 1 slots, and
        // unwinding levels fill parts[count] back to front. With count 0, "a,b,c" and "," give
        // {"a","b","c"}; adjacent delimiters yield empty strings, and a larger starting count
        // leaves earlier slots null.
        int index = s.indexOf(delimiter);
        if (index >= 0) {
            parts = MathUtil.splitString(s.substring(delimiter.length() + index), delimiter, count + 1);
        } else {
            parts = new String[count + 1];
            index = s.length();
        }

        parts[count] = s.substring(0, index);
        return parts;
    }

    // Overlap test for two boxes anchored at their horizontal centre and bottom edge
    public static boolean rectsOverlapCentered(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        boolean overlaps;
        // Edges are inclusive, so touching boxes overlap; integer halving puts an odd width's
        // extra pixel on the right, e.g. w = 5 spans x - 2 to x + 3.
        int left1 = x1 - w1 / 2;
        int left2 = x2 - w2 / 2;

        if(left1 <= left2 + w2 && left1 + w1 >= left2 && (y1 - h1) <= y2 && y1 >= y2 - h2) {
            overlaps = true;
        }else{
            overlaps = false;
        }
        return overlaps;
    }

    // Rotates the image around its centre using 8.8 fixed-point sampling
    public static Image rotateBitmap(Image src, int angle, Graphics g, int x, int y, boolean flag) {
        int bmpW = src.getWidth();
        int bmpH = src.getHeight();
        // The output keeps the source width and height, so corners rotated beyond them are lost.
        int[] bmpData = new int[bmpW * bmpH];
        src.getRGB(bmpData, 0, bmpW, 0, 0, bmpW, bmpH);
        int[] newData = new int[bmpW * bmpH];
        float sinVal = MathUtil.sin(angle);
        float cosVal = MathUtil.cos(angle);
        // Table values become per-pixel steps in 8.8 fixed point, where 256 stands for one pixel.
        // angle must be 0..360, as sin and cos require.
        int sinStep = (int) (256f * sinVal) / 1000;
        int cosStep = (int) (256f * cosVal) / 1000;
        int row = 0;
        int rowOffset = -(bmpH >> 1);
        while(row < bmpH) {
            // Each destination pixel's source position comes from rotating its offset from the
            // centre and adding the centre back in 8.8 units; each column adds cosStep to x and
            // subtracts sinStep from y, so the inner loop uses only additions.
            int srcXFixed = rowOffset * sinStep - (bmpW >> 1) * cosStep + (bmpW >> 1 << 8);
            int destIndex = row * bmpW;
            int column = 0;
            int srcYFixed = (bmpH >> 1 << 8) + ((rowOffset * cosStep + (bmpW >> 1) * sinStep));
            while(column < bmpW) {
                int srcX = srcXFixed >> 8;
                int srcY = srcYFixed >> 8;
                // Clamping means samples falling outside the source repeat edge pixels instead of
                // becoming transparent.
                if(srcX < 0) {
                    srcX = 0;
                }
                if(srcY < 0) {
                    srcY = 0;
                }
                if(srcX > bmpW - 1) {
                    srcX = bmpW - 1;
                }
                if(srcY > bmpH - 1) {
                    srcY = bmpH - 1;
                }
                int nextIndex = destIndex + 1;
                newData[destIndex] = bmpData[srcX + srcY * bmpW];
                srcXFixed += cosStep;
                ++column;
                srcYFixed -= sinStep;
                destIndex = nextIndex;
            }
            ++row;
            ++rowOffset;
        }
        // With flag set the pixels are computed but null is returned and no image is created.
        if(flag) {
            return null;
        }
        // Passing true keeps each pixel's alpha byte.
        return Image.createRGBImage(newData, bmpW, bmpH, true);
    }

    public static String formatThousands(int count) {
        String str = String.valueOf(count);
        String decimal = "";
        // Above 10000 only whole thousands are shown, e.g. 25300 gives "25k".
        if(count > 10000) {
            if(count % 1000 / 1000 > 0) {
                decimal = "." + count % 10000 / 1000;
            }
            str = count / 1000 + decimal + "k";
        } else if (count > 1000) {
            // From 1001 to 10000 one digit of hundreds follows when non-zero: 1500 gives "1.5k",
            // 1050 gives "1k"; 1000 and below print as plain digits.
            if (count % 1000 / 100 > 0) {
                decimal = "." + count % 1000 / 100;
            }
            str = count / 1000 + decimal + "k";
        }
        return str;
    }

    public static String formatTimeAgo(long time) {
        long seconds = (((GameManager.lastTimeMillis - time) / 1000));
        // Under a minute still shows 1 minute. Past an hour the leftover minutes follow, e.g. 5400
        // s gives 1 hour 30 minutes; from a week on only the long-ago text is returned.
        if(seconds < 60) {
            return 1 + Strings.minutesText;
        }else if (seconds < 3600) {
            return (seconds / 60) + Strings.minutesText;
        }else if (seconds < 86400) {
            return (seconds / 3600) + Strings.hoursText + " " + (seconds % 3600 / 60) + Strings.minutesText;
        }else if (seconds < 604800) {
            return (seconds / 86400) + " " + Strings.daysText;
        }
        return Strings.longAgoText;
    }

    public static String formatTimeLeft(long time, int duration, boolean flag) {
        long minutes = 0;
        long hours = 0;
        long days = 0;
        String result = "";
        // time is in milliseconds and duration in seconds; a deadline already reached by
        // Log.currentTimeMillis() gives an empty string.
        long totalSeconds = (time + (duration * 1000) - Log.currentTimeMillis()) / 1000;
        if(totalSeconds <= 0) {
            return result;
        }
        minutes = totalSeconds / 60;
        // With flag set the raw remaining seconds are returned, e.g. "125".
        if(flag) {
            return totalSeconds + "";
        }
        long seconds = totalSeconds;
        // Only the two largest units are kept, the smaller padded to two digits: 90000 s gives
        // "1d01h", 3725 s gives "1h02m", 125 s gives "2m05s" and 7 s gives "07s". A zero smaller
        // unit is dropped for days and hours, e.g. 7200 s gives "2h".
        if(seconds >= 86400) {
            days = seconds / 86400;
            hours = seconds % 86400 / 3600;
        }else if (seconds >= 3600) {
            hours = seconds / 3600;
            minutes = seconds % 3600 / 60;
        }else if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }
        if(days > 0) {
            if(days >= 10) {
                if(hours < 1) {
                    result = days + "d";
                }else if (hours < 10) {
                    result = days + "d" + "0" + hours + "h";
                }else{
                    result = days + "d" + hours + "h";
                }
            } else if(days < 10) {
                if(hours < 1) {
                    result = days + "d";
                }else if (hours < 10) {
                    result = days + "d" + "0" + hours + "h";
                }else{
                    result = days + "d" + hours + "h";
                }
            }
        }else if (hours > 0) {
            if(hours >= 10) {
                if(minutes < 1) {
                    result = hours + "h";
                }else if (minutes < 10) {
                    result = hours + "h" + "0" + minutes + "m";
                }else{
                    result = hours + "h" + minutes + "m";
                }
            } else if(hours < 10) {
                if(minutes < 1) {
                    result = hours + "h";
                }else if (minutes < 10) {
                    result = hours + "h" + "0" + minutes + "m";
                }else{
                    result = hours + "h" + minutes + "m";
                }
            }
        }else if (minutes > 0) {
            if(minutes >= 10) {
                if(seconds >= 10) {
                    result = minutes + "m" + seconds + "s";
                } else if(seconds < 10) {
                    result = minutes + "m" + "0" + seconds + "s";
                }
            } else if(minutes < 10) {
                if(seconds >= 10) {
                    result = minutes + "m" + seconds + "s";
                } else if(seconds < 10) {
                    result = minutes + "m" + "0" + seconds + "s";
                }
            }
        }else if (seconds < 10) {
            result = "0" + seconds + "s";
        }else{
            result = seconds + "s";
        }
        return result;
    }

    public static boolean pointInRect(int x, int y, int w, int h, int px, int py) {
        boolean inside;

        // Both edges are inclusive, so with x = 0 and w = 10, px = 10 is inside and 11 is not.
        if(px < x || px > (x + w) || py < y || py > (y + h)) {
            inside = false;
        }else{
            inside = true;
        }
        return inside;
    }
}
