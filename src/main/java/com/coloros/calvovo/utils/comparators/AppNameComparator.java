/*
 * Orders EntryBean items by a name key: the label, or the package when the label is empty. compare
 * deals with nulls and identical names, then complexCompare ranks the names by the class of their
 * first char, found by getLetterType. A leading Chinese char is replaced by the first char of
 * FeatureUtil.getSpelling, so it sorts among letters with the same initial. Ties on the first char
 * go to compareByChar, which walks both strings and reads digit runs as numbers through getNumber.
 * One shared instance from getDefault holds a Collator for the China locale.
 */
package com.coloros.calvovo.utils.comparators;

import util.FeatureUtil;

import android.text.TextUtils;

import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AppNameComparator implements Comparator<EntryBean> {
    private static final String TAG = "AppNameComparator";

    /**
     * These values set the order when two chars are in different classes, because both comparison
     * methods can return flag1 - flag2: a letter (1) against a number (3) gives -2, so the letter
     * sorts first.
     */
    public static final int TYPE_LETTER = 1;
    public static final int TYPE_CHINESE = 2;
    public static final int TYPE_NUMBER = 3;
    public static final int TYPE_OTHER = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    /*
     * Compare two strings by char
     * */
    private int compareByChar(String firstName, String secondName) {
        // complexCompare, the only caller, has already returned for empty strings, so this 0 only
        // matters if compareByChar is called some other way.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(secondName)) {
            return 0;
        }
        char[] charArr1 = firstName.toCharArray();
        char[] charArr2 = secondName.toCharArray();
        int size1 = charArr1.length;
        int size2 = charArr2.length;
        int size = Math.min(size1, size2);
        for (int i = 0; i < size; i++) {
            char c1 = charArr1[i];
            char c2 = charArr2[i];
            int flag1 = getLetterType(c1);
            int flag2 = getLetterType(c2);

            // Different classes at the same index decide the result: at index 1 of "a1" against
            // "ab", number 3 minus letter 1 gives 2, so "ab" sorts first.
            if (flag1 != flag2) {
                return flag1 - flag2;
            } else {
                if (flag1 == TYPE_CHINESE) {
                    if (c1 != c2) {
                        // The Collator judges the full names, not only the part from index i on.
                        return mCollator.compare(firstName, secondName);
                    }
                } else if (flag1 == TYPE_NUMBER) {
                    // Both digit runs starting at i are parsed, so "app9" sorts before "app10": 9
                    // - 10 gives -1, even though '9' is greater than '1'. When the values match,
                    // the loop goes on to the next char.
                    int num1 = getNumber(firstName.substring(i));
                    int num2 = getNumber(secondName.substring(i));
                    if (num1 != num2) {
                        if (num1 == -1) {
                            return 1;
                        } else if (num2 == -1) {
                            return -1;
                        } else {
                            return num1 - num2;
                        }
                    }
                } else if (flag1 == TYPE_LETTER) {
                    // Case is ignored, so 'B' and 'b' tie and the loop moves on.
                    c1 = Character.toLowerCase(c1);
                    c2 = Character.toLowerCase(c2);
                    if (c1 != c2) {
                        return c1 - c2;
                    }
                } else {
                    if (c1 != c2) {
                        return c1 - c2;
                    }
                }
            }
        }
        // All shared positions tied, so the shorter name comes first: "app" against "apps" gives 3
        // - 4 = -1.
        return size1 - size2;

    }

    /**
     * Compare two strings, and priority compare the first index.
     *
     * @param firstName The first string to be compared.
     * @param secondName The second string to be compared.
     * @return <0 : firstName is less than secondName<br/>
     * >0 : firstName is larger than secondName<br/>
     * =0 : firstName is equal to secondName<br/>
     */
    private int complexCompare(String firstName, String secondName) {
        // This check runs before the check on secondName, so a null or empty firstName gives -1
        // even when secondName is also empty.
        if (firstName == null || firstName.length() == 0) {
            return -1;
        }
        if (secondName == null || secondName.length() == 0) {
            return 1;
        }

        char c1 = firstName.charAt(0);
        char c2 = secondName.charAt(0);
        int flag1 = getLetterType(c1);
        int flag2 = getLetterType(c2);

        // The Chinese char becomes the first char of its spelling, so the mixed branches below can
        // compare it with a Latin letter.
        if (flag1 == TYPE_CHINESE) {
            c1 = FeatureUtil.getSpelling(c1).charAt(0);
        }
        if (flag2 == TYPE_CHINESE) {
            c2 = FeatureUtil.getSpelling(c2).charAt(0);
        }

        if (flag1 == TYPE_CHINESE && flag2 == TYPE_CHINESE) {
            return mCollator.compare(firstName, secondName);

        } else if (flag1 == TYPE_LETTER && flag2 == TYPE_CHINESE) {
            c1 = Character.toLowerCase(c1);
            c2 = Character.toLowerCase(c2);
            // With the same initial the letter name comes first: "car" against a Chinese name
            // whose spelling starts with 'c' gives -1.
            if (c2 == c1) {
                return -1;
            }
            return c1 - c2;

        } else if (flag1 == TYPE_CHINESE && flag2 == TYPE_LETTER) {
            c1 = Character.toLowerCase(c1);
            c2 = Character.toLowerCase(c2);
            // This mirrors the branch above: with the same initial, the Chinese name goes after
            // the letter name.
            if (c2 == c1) {
                return 1;
            }
            return c1 - c2;

        } else if (flag1 == flag2) {
            // Chinese pairs were handled above. Letters compare case-insensitively on the first
            // char, and a tie goes char by char to compareByChar, as does any other shared type.
            if (flag1 == TYPE_LETTER) {
                c1 = Character.toLowerCase(c1);
                c2 = Character.toLowerCase(c2);
                if (c1 == c2) {
                    return compareByChar(firstName, secondName);
                } else {
                    return (c1 - c2);
                }
            } else {
                return compareByChar(firstName, secondName);
            }
        } else {
            // Numbers come before other chars. Any remaining pair of classes is ranked by type
            // code, so Chinese against number gives 2 - 3 = -1.
            if (flag1 == TYPE_NUMBER && flag2 == TYPE_OTHER) {
                return -1;
            } else if (flag1 == TYPE_OTHER && flag2 == TYPE_NUMBER) {
                return 1;
            } else {
                return flag1 - flag2;
            }
        }
    }

    /**
     * Lazy creation with double-checked locking; because sInstance is volatile, threads that skip
     * the lock see a fully built comparator.
     */
    public static AppNameComparator getDefault() {
        if (sInstance == null) {
            synchronized (AppNameComparator.class) {
                if (sInstance == null) {
                    sInstance = new AppNameComparator();
                }
            }
        }
        return sInstance;
    }

    private static volatile AppNameComparator sInstance;

    /**
     * Used only where two Chinese chars are compared, and shared by every caller of getDefault.
     */
    private final Collator mCollator;

    private AppNameComparator() {
        mCollator = Collator.getInstance(Locale.CHINA);
    }

    /**
     * Tests the numeric range 19968 to 40869 first and returns TYPE_CHINESE for it. Otherwise
     * Character.isDigit gives TYPE_NUMBER and Character.isLetter gives TYPE_LETTER; anything else,
     * such as a space or punctuation, is TYPE_OTHER.
     */
    public static int getLetterType(char c) {
        int type = TYPE_OTHER;
        if (c >= 19968 && c <= 40869) {
            type = TYPE_CHINESE;
        } else if (isNum(c)) {
            type = TYPE_NUMBER;
        } else if (isLetter(c)) {
            type = TYPE_LETTER;
        }
        return type;
    }

    /**
     * Reads the ASCII digits at the start of current: "12ab" gives 12, a run of more than 8 digits
     * gives -2, and a string with no leading digit gives Integer.MAX_VALUE.
     */
    public static int getNumber(String current) {
        int len = current.length();
        boolean continuousNumbers = true;
        int count = 0;
        for (int index = 0; index < len && continuousNumbers; index++) {
            if (current.charAt(index) >= '0' && current.charAt(index) <= '9') {
                count++;
            } else {
                continuousNumbers = false;
            }
        }
        if (count > 8) {
            return -2;
        }
        if (count > 0) {
            return Integer.parseInt(current.substring(0, count));
        }
        return Integer.MAX_VALUE;
    }

    private static boolean isLetter(char c) {
        return Character.isLetter(c);
    }

    private static boolean isNum(char c) {
        return Character.isDigit(c);
    }

    @Override
    public int compare(EntryBean first, EntryBean second) {
        if (first == null && second == null) {
            return 0;
        } else {
            if (first == null) {
                return -1;
            }
            if (second == null) {
                return 1;
            }
        }

        // An empty label falls back to the package, so an unlabeled entry still has a key.
        String firstName = TextUtils.isEmpty(first.getLabel()) ? first.getPkg() : first.getLabel();
        String secondName = TextUtils.isEmpty(second.getLabel()) ? second.getPkg() : second.getLabel();

        // Identical names, including two nulls, return 0 here; complexCompare would give -1 for
        // two empty names.
        if (TextUtils.equals(firstName, secondName)) {
            return 0;
        } else {
            return complexCompare(firstName, secondName);
        }
    }
}
