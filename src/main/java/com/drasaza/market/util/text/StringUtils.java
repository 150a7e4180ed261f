/*
 * Small string helpers: a null-or-empty test and a search for the text between two markers.
 */
package com.drasaza.market.util.text;

public class StringUtils
{
    public static boolean isEmpty(String str)
    {
        return (str == null || str.length() <= 0);
    }

    private static String regexPrefix = ".*([";

    private static String regexSuffix = "])";

    private static String regexAny = ".*";

    /**
     * 获取字符串两个标识符之间的内容
     */
    public static String substringBetween(String content, String sp, String ep)
    {
        // A null start marker means from index 0 and a null end marker means to the end. A marker
        // that is not found gives null, and the end is searched only after the start marker, e.g.
        // "a[b]c" with "[" and "]" gives "b". content must be non-null.
        String re = null;
        int leng = content.length();
        int start = 0;
        int end = leng;
        if (sp != null)
        {
            start = content.indexOf(sp);
            if (start == -1)
            {
                return re;
            }
            start += sp.length();
        }
        if (ep == null)
        {
            end = content.length();
        }
        else
        {
            end = content.indexOf(ep, start);
            if (end == -1)
            {
                return re;
            }
        }

        re = content.substring(start, end);

        return re;
    }


}
