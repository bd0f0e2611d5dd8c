/*
 * Static helpers for string checks, hex digests, file-path splitting and joining, image-path
 * resolution, small JSON parsers and string assembly. The text these methods use comes from
 * stringTable, a 28-entry array filled by the static initializer before any method can run, along
 * with hexDigits and hexPairs for hex output. The digest methods take their algorithm name from
 * stringTable[0] and turn each byte into two characters. resolveImagePath builds an image name and
 * passes it, through reflection, to a class named in the table along with BizContext's server host
 * and port. The JSON parsers call JsonUtil.fromJson and log through Logger under the tag in
 * stringTable[3].
 */
package cn.zensaro.biz.util;

import android.text.TextUtils;

import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.log.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Pattern;

public final class StringUtils {

    /**
     * Decoded text, read by fixed index all through the class; its order is set by the chain in
     * the static initializer.
     */
    private static final String[] stringTable;
    /**
     * Sixteen characters indexed by a 4-bit value from 0 to 15; it is assigned only in the static
     * initializer.
     */
    private static String hexDigits;
    /**
     * Sixteen entries indexed by a hex digit value; only hashBytes reads them.
     */
    private static final String[] hexPairs;

    // Strings are stored XOR-encoded with a five-value key and decoded here one after another.
    static {
        // The table has exactly 28 slots, one per link in the curTag chain below, so adding or
        // removing an entry means changing both the size and the chain.
        String[] table = new String[28];
        int j = 0;
        int curTag = -1;
        String s = "";
        do {
            char[] chars = s.toCharArray();
            int l = chars.length;
            int i = 0;
            do {
                int i1 = chars[i];
                // The key is chosen by position modulo 5, so character 7 uses the case 2 value
                // (15); XOR is its own inverse, so applying the same keys again gives back the
                // stored form.
                switch(i % 5) {
                    case 0:
                        i1 ^= 71;
                        break;

                    case 1:
                        i1 ^= 122;
                        break;

                    case 2:
                        i1 ^= 15;
                        break;

                    case 3:
                        i1 ^= 27;
                        break;

                    default:
                        i1 ^= 85;
                        break;
                }
                chars[i] = (char)i1;
                i++;
            } while(i < l);
            // intern makes each entry the canonical instance, so it is identical (==) to any equal
            // string literal elsewhere.
            String s1 = String.valueOf(chars).intern();
            // curTag walks a fixed chain: starting at -1, the default case fills slot 0 and moves
            // to 0, each case n fills slot n+1 and moves to n+1, and case 26 fills slot 27 and
            // falls to the break that ends the loop, so slots are filled strictly in index order.
            switch(curTag) {
                case 0:
                    table[j++] = s1;
                    s = "";
                    curTag = 1;
                    j = 2;
                    continue;

                case 1:
                    table[j++] = s1;
                    s = "";
                    curTag = 2;
                    j = 3;
                    continue;

                case 2:
                    table[j++] = s1;
                    s = "";
                    curTag = 3;
                    j = 4;
                    continue;

                case 3:
                    table[j++] = s1;
                    s = "";
                    curTag = 4;
                    j = 5;
                    continue;

                case 4:
                    table[j++] = s1;
                    s = "";
                    curTag = 5;
                    j = 6;
                    continue;

                case 5:
                    table[j++] = s1;
                    s = "";
                    curTag = 6;
                    j = 7;
                    continue;

                case 6:
                    table[j++] = s1;
                    s = "";
                    curTag = 7;
                    j = 8;
                    continue;

                case 7:
                    table[j++] = s1;
                    s = "";
                    curTag = 8;
                    j = 9;
                    continue;

                case 8:
                    table[j++] = s1;
                    s = "";
                    curTag = 9;
                    j = 10;
                    continue;

                case 9:
                    table[j++] = s1;
                    s = "";
                    curTag = 10;
                    j = 11;
                    continue;

                case 10:
                    table[j++] = s1;
                    s = "";
                    curTag = 11;
                    j = 12;
                    continue;

                case 11:
                    table[j++] = s1;
                    s = "";
                    curTag = 12;
                    j = 13;
                    continue;

                case 12:
                    table[j++] = s1;
                    s = "";
                    curTag = 13;
                    j = 14;
                    continue;

                case 13:
                    table[j++] = s1;
                    s = "";
                    curTag = 14;
                    j = 15;
                    continue;

                case 14:
                    table[j++] = s1;
                    s = "";
                    curTag = 15;
                    j = 16;
                    continue;

                case 15:
                    table[j++] = s1;
                    s = "";
                    curTag = 16;
                    j = 17;
                    continue;

                case 16:
                    table[j++] = s1;
                    s = "";
                    curTag = 17;
                    j = 18;
                    continue;

                case 17:
                    table[j++] = s1;
                    s = "";
                    curTag = 18;
                    j = 19;
                    continue;

                case 18:
                    table[j++] = s1;
                    s = "";
                    curTag = 19;
                    j = 20;
                    continue;

                case 19:
                    table[j++] = s1;
                    s = "";
                    curTag = 20;
                    j = 21;
                    continue;

                case 20:
                    table[j++] = s1;
                    s = "";
                    curTag = 21;
                    j = 22;
                    continue;

                case 21:
                    table[j++] = s1;
                    s = "";
                    curTag = 22;
                    j = 23;
                    continue;

                case 22: {
                    table[j++] = s1;
                    s = "";
                    curTag = 23;
                    j = 24;
                    continue;
                }
                case 23: {
                    table[j++] = s1;
                    s = "";
                    curTag = 24;
                    j = 25;
                    continue;
                }
                case 24: {
                    table[j++] = s1;
                    s = "";
                    curTag = 25;
                    j = 26;
                    continue;
                }
                case 25: {
                    table[j++] = s1;
                    s = "";
                    curTag = 26;
                    j = 27;
                    continue;
                }

                case 26:
                    table[j++] = s1;
                    break;

                default:
                    table[j++] = s1;
                    s = "";
                    curTag = 0;
                    j = 1;
                    continue;

            }
            break;
        } while(true);
        stringTable = table;
        // hexDigits is decoded with the same five-key cycle as the table entries.
        char[] hexChars = "".toCharArray();
        int hexLen = hexChars.length;
        int k = 0;
        do {
            int c = hexChars[k];
            switch(k % 5) {
                case 0:
                    c ^= 71;
                    break;

                case 1:
                    c ^= 122;
                    break;

                case 2:
                    c ^= 15;
                    break;

                case 3:
                    c ^= 27;
                    break;

                default:
                    c ^= 85;
                    break;
            }
            hexChars[k] = (char)c;
            k++;
        } while(k < hexLen);
        hexDigits = String.valueOf(hexChars).intern();
        hexPairs = (new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", ""
        });
    }

    /**
     * The mask after the shift is needed because bytes are signed: for 0xA3 (-93), b >> 4 gives
     * -6, and & 0xf turns it into 10; b & 0xf gives 3, so digits 10 and 3 are appended.
     */
    private static void appendHexByte(StringBuffer buf, byte b) {
        buf.append(hexDigits.charAt(b >> 4 & 0xf));
        buf.append(hexDigits.charAt(b & 0xf));
    }

    /**
     * Unlike isBlank, whitespace is not trimmed, so " " is not empty; any CharSequence is
     * accepted.
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * trim drops characters up to U+0020, so "\t \n" counts as blank, but a non-breaking space
     * does not.
     */
    public static boolean isBlank(String s) {
        if(s == null)
            return true;
        if(s.length() == 0)
            return true;
        else
            return s.trim().length() == 0;
    }

    /**
     * Null or empty input and an unsupported algorithm all give null, so callers must check for
     * null. getBytes uses the platform default charset, so the same text can hash differently
     * where that default differs.
     */
    public static String hashString(String str) {
        if(str == null || "".equals(str))
            return null;
        try {
            String ic = null;
            MessageDigest digest = MessageDigest.getInstance(stringTable[0]);
            digest.update(str.getBytes());
            byte result[] = digest.digest();
            if(result == null)
                ic = "";
            else {
                // Each byte becomes exactly two characters, so the capacity is the final length.
                StringBuffer sb = new StringBuffer(2 * result.length);
                for(int i = 0; i < result.length; i++)
                    appendHexByte(sb, result[i]);

                ic = sb.toString();
            }
            return ic;
        } catch(NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Unlike hashString, any exception is caught and printed, giving null, and the digits come
     * from hexPairs rather than hexDigits.
     */
    public static String hashBytes(byte[] btInput) {
        String s = null;
        try {
            byte[] b = MessageDigest.getInstance(stringTable[0]).digest(btInput);
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < b.length; i++) {
                // Moves a signed byte into 0..255: -93 becomes 163, which splits into d1 = 10 and
                // d2 = 3.
                int t = b[i] >= 0 ? b[i] : 256 + b[i];
                int d1 = t / 16;
                int d2 = t % 16;
                sb.append(hexPairs[d1] + hexPairs[d2]);
            }
            s = sb.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Mixes the user id, the current time in milliseconds and a random value from 0 to 999, then
     * hashes the result, so two calls in the same millisecond differ only through the random part.
     */
    public static String generateUniqueName(String suffix) {
        long now = System.currentTimeMillis();
        int next = (new Random()).nextInt(1000);
        String longStr = String.valueOf(BizSettings.getUid() + now + next);
        String name = hashString(longStr);
        // A null or whitespace-only suffix is left off entirely.
        if(suffix != null && !TextUtils.isEmpty(suffix.trim()))
            name = name + "" + suffix;
        return name;
    }

    /**
     * Pattern.quote makes the separator match literally. A leading separator gives an empty first
     * segment: "/a/b" yields "".
     */
    public static String firstPathSegment(String fullPath) {
        if(TextUtils.isEmpty(fullPath))
            return null;
        String splitAry[] = fullPath.split(Pattern.quote(File.separator));
        String firstSegment = splitAry[0];
        return firstSegment;
    }

    /**
     * Splits with the separator used as a regular expression; "/a/b" gives "a", and a path with no
     * separator gives null.
     */
    public static String secondPathSegment(String fullPath) {
        if(TextUtils.isEmpty(fullPath))
            return null;
        String splitAry[] = fullPath.split(File.separator);
        if(splitAry.length > 1)
            return splitAry[1];
        else
            return null;
    }

    /**
     * str must not be null; null is returned when the marker is absent, otherwise the text after
     * its last occurrence.
     */
    public static String stripDirectory(String str) {
        int pos = str.lastIndexOf("");
        if(pos == -1)
            return null;
        else
            return str.substring(pos + 1);
    }

    /**
     * String.split drops trailing empty pieces, so "a/b/" gives "b", and "/" splits to an empty
     * array and gives null.
     */
    public static String lastPathSegment(String fullPath) {
        if(TextUtils.isEmpty(fullPath))
            return null;
        String splitAry[] = fullPath.split(Pattern.quote(File.separator));
        int len = splitAry.length;
        if(len > 0)
            return splitAry[len - 1];
        else
            return null;
    }

    /**
     * The result starts with the stringTable[14] prefix. The first relative part is joined with
     * its own literal, and later parts with File.separator; with no relative parts the result is
     * the prefix plus basePath.
     */
    public static String joinPath(String basePath, String... rPath) {
        StringBuilder sb = new StringBuilder(stringTable[14]);
        sb.append(basePath);
        for(int i = 0; i <= rPath.length - 1; i++)
            if(i == 0)
                sb.append("").append(rPath[i]);
            else
                sb.append(File.separator).append(rPath[i]);

        return sb.toString();
    }

    public static String resolveImagePath(String originPath, boolean isLowRes) {
        if(TextUtils.isEmpty(originPath))
            return null;
        // The path must have at least five segments or the indexing throws. For
        // "/a/b/key/img/x.png", appKey is "key" and right is "img/x.png"; indexOf counts from the
        // first place the fifth segment's text appears anywhere in the path.
        String splitAry[] = originPath.split(File.separator);
        String appKey = splitAry[3];
        String right = originPath.substring(originPath.indexOf(splitAry[4]));
        String condition = "";
        if(isLowRes) {
            // pick the variant whose scale (1.5, 2 or 3) is closest to the screen density
            float factorRaw = BizContext.density;
            float w1 = Math.abs(1.5F - factorRaw);
            float w2 = Math.abs(2.0F - factorRaw);
            float w3 = Math.abs(3F - factorRaw);
            float d = Math.min(Math.min(w1, w2), w3);
			Logger.debug(stringTable[3], (new StringBuilder(stringTable[19])).append(factorRaw).append(stringTable[18]).append(d).toString());
            // On a tie w2 wins because it is tested first: density 2.5 gives w2 = w3 = 0.5 and
            // picks stringTable[22]; density 2.6 gives w3 = 0.4 as the minimum and picks
            // stringTable[20]; anything nearest 1.5 falls through to stringTable[24].
            if(d == w2)
                condition = stringTable[22];
            else
            if(d == w3)
                condition = stringTable[20];
            else
                condition = stringTable[24];
        }
        String realImgName;
        // With the marker present, condition goes just before its last occurrence; without it,
        // condition goes on the end. When isLowRes is false, condition stays empty and the name is
        // unchanged.
        if(right.contains(""))  {
            realImgName = right.substring(0, right.lastIndexOf(""));
            realImgName = realImgName + condition + right.substring(right.lastIndexOf(""));
        } else {
            realImgName = right + condition;
        }
		Logger.debug(stringTable[3], (new StringBuilder(stringTable[16])).append(originPath).append(stringTable[21]).append(appKey).append(stringTable[23]).append(realImgName).toString());
        try {
            // The class named in stringTable[15] is built with the server host and port, and its
            // method stringTable[17], which must be declared on that class itself and take a
            // String[], receives the app key and image name. Its String result is returned.
            Class c = Class.forName(stringTable[15]);
            Constructor con = c.getConstructor(new Class[] {
                String.class, Integer.TYPE
            });
            Object obj = con.newInstance(new Object[] {
                BizContext.serverHost, BizContext.serverPort
            });
            Method method = c.getDeclaredMethod(stringTable[17], new Class[] {
                String[].class
            });
            return (String)method.invoke(obj, new Object[] {
                new String[] {
                    appKey, realImgName
                }
            });
        } catch(InstantiationException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty input and any parse failure both give null, so a null result does not tell the two
     * apart; failures are logged as warnings with the exception message.
     */
    public static JsonModels.UpdateEntity parseUpdateEntity(String json) {
        JsonModels.UpdateEntity updateEntity;
        if(!TextUtils.isEmpty(json)) {
            updateEntity = null;
            try {
                updateEntity = (JsonUtil.fromJson(json, JsonModels.UpdateEntity.class));
                Logger.debug(stringTable[3], (new StringBuilder(stringTable[9])).append(json).append(stringTable[7]).append(updateEntity).toString());
            } catch(Exception e) {
				Logger.warn(stringTable[3], (new StringBuilder(stringTable[8])).append(e.getMessage()).toString());
                updateEntity = null;
            }
            return updateEntity;
        } else {
            return null;
        }
    }

    public static String parseNickname(String json) {
        String ret;
        if(!TextUtils.isEmpty(json)) {
            ret = null;
            try {
                // If parsing yields null, reading des.nickname throws, and the catch below turns
                // that into a null return.
                JsonModels.NicknameDescription des = JsonUtil.fromJson(json, JsonModels.NicknameDescription.class);
                Logger.debug(stringTable[3], (new StringBuilder(stringTable[6])).append(json).append(stringTable[5]).append(des.nickname).toString());
                ret = des.nickname;
            } catch(Exception e) {
                Logger.warn(stringTable[3], (new StringBuilder(stringTable[4])).append(e.getMessage()).toString());
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * There is no catch here, so parse exceptions reach the caller. Empty input and a missing
     * new_owner both give 0.
     */
    public static long parseNewOwner(String json) {
        if(!TextUtils.isEmpty(json)) {
            JsonModels.NewOwnerDescription des = JsonUtil.fromJson(json, JsonModels.NewOwnerDescription.class);
            Logger.debug(stringTable[3], (new StringBuilder(stringTable[2])).append(json).append(stringTable[1]).append(des.new_owner).toString());
            if(des.new_owner == null)
                return 0L;
            else
                return des.new_owner.longValue();
        } else {
            return 0L;
        }
    }

    /**
     * A null or empty collection gives null rather than just the owner. Otherwise the result is
     * the owner, the stringTable[13] separator, then the ids in iteration order; a null id is
     * written as "null".
     */
    public static String joinIds(String owner, Collection<Long> ids) {
        String idAry = null;
        if(ids != null && ids.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(owner);
            sb.append(stringTable[13]);
            for(Iterator<Long> iterator = ids.iterator(); iterator.hasNext();) {
                Long id = iterator.next();
                sb.append(id);
                // The literal after each id depends on whether more ids follow.
                sb.append(iterator.hasNext() ? "" : "");
            }

            idAry = sb.toString();
        }
        return idAry;
    }

    /**
     * Null gives an empty string. Each byte is written as two hex digits followed by a space,
     * including after the last byte, so {0x0F, 0xA0} gives digits 0 and F, a space, digits A and
     * 0, and a space.
     */
    public static String toHexString(byte byteAry[]) {
        if(byteAry == null)
            return "";
        StringBuffer buf = new StringBuffer(2 * byteAry.length);
        for(int i = 0; i < byteAry.length; i++) {
            appendHexByte(buf, byteAry[i]);
            buf.append(' ');
        }
        return buf.toString();
    }

    /**
     * v1 and v2 are joined around a literal (a null argument becomes "null"), the bytes are passed
     * to Encoder.encode, and the text form of the result is placed after the stringTable[12]
     * prefix.
     */
    public static String digestPair(String v1, String v2) {
        String v = v1 + "" + v2;
        return (new StringBuilder(stringTable[12])).append(String.valueOf(cn.zensaro.network.codec.Encoder.encode(v.getBytes()))).toString();
    }

    /**
     * For ("a", "b", "c") the result is a, T26, T27, space, b, T26, T27, space, c, T25, where Tn
     * is stringTable[n]; an empty argument list gives an empty string.
     */
    public static String joinWithSpaces(String... strs) {
        String c = stringTable[27];
        StringBuilder builder = new StringBuilder();
        for(int len = strs.length, k = 0; k < len; k++)
            if(k != len - 1) {
                builder.append(strs[k]).append(stringTable[26]).append(c).append(" ");
            } else {
                builder.append(strs[k]).append(stringTable[25]);
            }

        return builder.toString();
    }

    /**
     * The result is the stringTable[10] prefix, data, stringTable[11], then tag (nulls become
     * "null"); src is appended after a literal only when it is not null.
     */
    public static String formatTagged(String tag, String data, String src) {
        String rs = (new StringBuilder(stringTable[10])).append(data).append(stringTable[11]).append(tag).toString();
        if(src != null)
            rs = rs + "" + src;
        return rs;
    }

}
