/*
 * Scrambles text by swapping each character through a fixed lookup table and leaves characters
 * that are not in the table unchanged. The static initializer builds the table once, and
 * afterwards only shuffle reads it. Every entry is paired with its reverse entry, so shuffle
 * undoes itself and shuffle(shuffle(s)) returns s.
 */
package au.com.ixmelix.android.common.encryption;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple character substitution used to make text unreadable at a glance.
 * <p> This is by no means secure encryption.
 */
public final class Shuffler {

    /**
     * Keys cover upper and lower case letters, digits, a few punctuation marks, space, newline and
     * the bar. Each value is also a key that maps back, for example 'A' to 'b' and 'b' to 'A', so
     * changing one entry means changing its partner too.
     */
    private static Map<Character, Character> map = new HashMap<Character, Character>();
    static {
        map.put('A', 'b');
        map.put('B', 'Z');
        map.put('C', 'X');
        map.put('D', '0');
        map.put('E', '3');
        map.put('F', 'Q');
        map.put('G', 'H');
        map.put('H', 'G');
        map.put('I', 'n');
        map.put('J', 'e');
        map.put('K', 'h');
        map.put('L', ',');
        map.put('M', 'u');
        map.put('N', 'O');
        map.put('O', 'N');
        map.put('P', '5');
        map.put('Q', 'F');
        map.put('R', 'p');
        map.put('S', 'U');
        map.put('T', '#');
        map.put('U', 'S');
        map.put('V', 'g');
        map.put('W', 'c');
        map.put('X', 'C');
        map.put('Y', '\'');
        map.put('Z', 'B');

        map.put('a', 'j');
        map.put('b', 'A');
        map.put('c', 'W');
        map.put('d', 'z');
        map.put('e', 'J');
        map.put('f', '8');
        map.put('g', 'V');
        map.put('h', 'K');
        map.put('i', 't');
        map.put('j', 'a');
        map.put('k', '_');
        map.put('l', 'm');
        map.put('m', 'l');
        map.put('n', 'I');
        map.put('o', '2');
        map.put('p', 'R');
        map.put('q', '7');
        map.put('r', ' ');
        map.put('s', '9');
        map.put('t', 'i');
        map.put('u', 'M');
        map.put('v', '(');
        map.put('w', ';');
        map.put('x', '6');
        map.put('y', '4');
        map.put('z', 'd');

        map.put('1', ')');
        map.put('2', 'o');
        map.put('3', 'E');
        map.put('4', 'y');
        map.put('5', 'P');
        map.put('6', 'x');
        map.put('7', 'q');
        map.put('8', 'f');
        map.put('9', 's');
        map.put('0', 'D');

        map.put('_', 'k');
        map.put(';', 'w');
        map.put(',', 'L');
        map.put('#', 'T');
        map.put(' ', 'r');
        map.put('\'', 'Y');
        map.put('(', 'v');
        map.put(')', '1');

        // Newline and the bar swap with each other, so line breaks in the input come out as bars
        // and bars come out as line breaks.
        map.put('\n', '|');
        map.put('|', '\n');
    }

    /**
     * Shuffles the characters of the String and returns a shuffled version.
     * @param in the input string full of non-shuffled characters
     * @return shuffled output of the input string
     */
    public static String shuffle(String in) {
        // Walks the input one char at a time. A null input fails on in.length() with a
        // NullPointerException, and an empty input returns an empty string. Example: shuffle("Ab")
        // gives "bA", because 'A' maps to 'b' and 'b' maps to 'A'.
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < in.length() ; i++) {
            Character c = in.charAt(i);
            // The autoboxed Character matches the table's keys by value. A null result means the
            // char has no entry, so it is copied as is.
            Character o = map.get(c);
            if (o != null) {
                out.append(o);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

}
