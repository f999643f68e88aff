/*
 * Orders objects by their toString text so that digit runs compare by value: "file2" sorts before
 * "file10". Each pass skips spaces and zeros in both strings and compares any digit runs by
 * length, then by first differing digit. It then compares one character and advances. When both
 * strings end, the zeros skipped in that last pass break the tie.
 */
package unnamed;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {
  @Override
  public final int compare(Object first, Object second)
  {
    String s1 = first.toString();
    String s2 = second.toString();

    int index1 = 0;

    int index2 = 0;
    for (;;)
    {
      int ch1 = charOrNul(s1, index1);
      int ch2 = charOrNul(s2, index2);

      // skip leading spaces and zeros, counting the zeros
      int zeros1 = 0;
      while ((Character.isSpaceChar(ch1)) || (ch1 == '0'))
      {
        if (ch1 == '0')
          zeros1++;
        else {
          // A space resets the zero count, so only zeros after the last skipped space count.
          zeros1 = 0;
        }
        ch1 = charOrNul(s1, ++index1);
      }

      int zeros2 = 0;
      while ((Character.isSpaceChar(ch2)) || (ch2 == '0'))
      {
        if (ch2 == '0')
          zeros2++;
        else {
          zeros2 = 0;
        }
        ch2 = charOrNul(s2, ++index2);
      }

      // Traced with "123" against "99": k=0 records -1 because 1<9, then at k=2 the second run
      // ends, so the result becomes 1. A longer run always wins, and the first differing digit
      // decides only runs of equal length.
      if ((Character.isDigit(ch1)) && (Character.isDigit(ch2)))
      {
        String rest1 = s1.substring(index1);
        String rest2 = s2.substring(index2);

        // compare the digit runs numerically: the longer run wins, else the first differing digit
        int result = 0;
        for (int k = 0; ; k++)
        {
          char d1 = charOrNul(rest1, k);
          char d2 = charOrNul(rest2, k);
          if ((!Character.isDigit(d1)) && (!Character.isDigit(d2)))
            break;
          if (!Character.isDigit(d1))
          {
            result = -1;
            break;
          }
          if (!Character.isDigit(d2))
          {
            result = 1;
            break;
          }
          if (d1 < d2)
          {
            if (result == 0)
              result = -1;
          }
          else if (d1 > d2) {
            if (result == 0)
              result = 1; } else {
            if ((d1 == 0) && (d2 == 0))
              break;
          }
        }
        // Equal runs fall through: their first digits match, so the loop advances one character
        // and compares the rest digit by digit.
        if (result != 0) {
          return result;
        }

      }

      // Only trailing zeros count here, since the counts reset each pass; "a0" against "a" returns
      // 1.
      if ((ch1 == 0) && (ch2 == 0)) {
        return zeros1 - zeros2;
      }

      if (ch1 < ch2)
        return -1;
      if (ch1 > ch2) {
        return 1;
      }

      index1++; index2++;
    }
  }

  private static char charOrNul(String text, int index)
  {
    // Past the end it returns NUL, which the loops treat as the end marker.
    return index >= text.length() ? '\000' : text.charAt(index);
  }
}
