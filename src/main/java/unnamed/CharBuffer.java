/*
 * Plain holder pairing a char array, initially eight long, with length and position counters.
 */
package unnamed;

/**
 * 字符缓冲区
 */
class CharBuffer {
    char[] chars = new char[8];
    int length;
    int position;
}
