/*
 * Static helpers for the app's text handling: mapping short zone codes to display names,
 * converting between strings, bytes and hexadecimal text in a chosen character encoding, checking
 * numeric ranges and lengths, validating IP, MAC and wireless device codes, and reshaping a dotted
 * date-time string. The methods keep no state and can be called in any order. hexStringToBytes,
 * through toByte, is the shared decoder that HexStringToFormatCode builds on. Most checks report
 * bad input by returning null or false rather than throwing.
 */
package com.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class StringUtil {
    /**
     * Translates each short code into the display name at the same index of localArr, so localArr
     * must be at least as long as localShortArr. Empty or null entries are skipped, so the result
     * can be shorter than the input, and a code that is not found becomes "unknown". When
     * DeviceUtil.checkIsMaxPanel(devType) is true, the first "DE" gets " 1" appended and every
     * later one gets " 2". Example on such a panel: ["DE", "XX", "", "DE", "DE"] gives [DE name+"
     * 1", "unknown", DE name+" 2", DE name+" 2"].
     */
    public static List<String> matchLocalStr(List<String> inShortList, String[] localShortArr, String[] localArr
            , long devType){
        List<String> listZoneName = new ArrayList<>();
        boolean bIsTwoDelayType = false;
        for (int j = 0; j < inShortList.size(); j++) {
            String getVal  = inShortList.get(j);
            if(!TextUtils.isEmpty(getVal)){
                int i;
                for (i = 0; i < localShortArr.length; i++) {
                    if(getVal.equals(localShortArr[i])){
                        if(DeviceUtil.checkIsMaxPanel(devType)){
                            if("DE".equals(getVal)){
                                if(bIsTwoDelayType){
                                    listZoneName.add(localArr[i]+" 2");
                                }else{
                                    bIsTwoDelayType = true;
                                    listZoneName.add(localArr[i]+" 1");
                                }
                            }else{
                                listZoneName.add(localArr[i]);
                            }
                        }else{
                            listZoneName.add(localArr[i]);
                        }
                        break;
                    }
                }
                // The inner loop only ends with i equal to the array length when no break
                // happened, which means that no code matched.
                if (i == localShortArr.length) {
                    listZoneName.add("unknown"); // 找不到。
                }
            }
        }

        return listZoneName;
    }

    /**
     * 字符串转十六进制。带格式转换。
     *
     * @param inputStr     原字符串
     * @param codeFormat   字符编码格式
     * @return             转好的十六进制
     */
    public static String toCodeFormatHexStr(String inputStr, String codeFormat) {
        String strOutHex = null;
        if (inputStr == null || codeFormat == null) {
            return null;
        }

        StringBuilder outStrBuilder = new StringBuilder();
        byte[] strBytes;
        try {
            strBytes = inputStr.getBytes(codeFormat);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An unknown encoding name returns null, the same as null input.
            return strOutHex;
        }

        for (int i = 0; i < strBytes.length; i++) {
            // Masking turns the signed byte into 0..255, so each byte gives exactly two digits.
            // For example, byte -1 becomes 255 and is written "ff", then upper-cased to "FF". "A"
            // in UTF-8 gives "41".
            outStrBuilder.append(String.format("%02x", strBytes[i] & 0xff));
        }
        strOutHex = outStrBuilder.toString().toUpperCase();
        return strOutHex;
    }

    public static byte[] hexStringToBytes(String strHex) {
        // An odd trailing character is ignored, so "1F2" gives one byte. Each pair is the high
        // nibble then the low nibble: "1F" gives 1<<4 | 15 = 31. Digits are looked up in an
        // uppercase-only table.
        int len = (strHex.length() / 2);
        byte[] result = new byte[len];
        char[] chars = strHex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(chars[pos]) << 4 | toByte(chars[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c) {
        // The digit's position in the table is its value, 0 for '0' through 15 for 'F'.
        byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }

    /**
     * 十六进制字符串，按照制定编码格式转为可见字符串。
     *
     * @param hexstr 十六进制字符串
     * @param strFormatCode 编码格式
     * @return
     */
    public static String HexStringToFormatCode(String hexstr, String strFormatCode) {
        if (hexstr == null || strFormatCode == null) {
            return null;
        }

        String outStr = null;
        // Decoding goes through hexStringToBytes, so the hex text needs uppercase digits. An
        // unsupported encoding leaves outStr null.
        byte[] bytes = hexStringToBytes(hexstr);
        try {
            outStr = new String(bytes, strFormatCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return outStr;
    }
    /**
     * 字节数组转16进制字符串
     *
     * @param b
     * @return
     */
    public static String bytesToHexString(byte[] b) {
        StringBuilder sbu = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            // Integer.toHexString drops leading zeros, so 0x0A gives "a" and is padded here to
            // "0A".
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sbu.append(hex.toUpperCase());
        }
        return sbu.toString();
    }

    /**
     * 字符串转换为ASCII码
     *
     * @param value
     * @return
     */
    public static String stringToAsciiHex(String value) {
        StringBuilder sbu = new StringBuilder();
        char[] chars = value.toCharArray(); // 把字符中转换为字符数组
        for (int i = 0; i < chars.length; i++) {
            // Works on UTF-16 chars, not encoded bytes. 'A' (65) gives "41", but a char above 0xFF
            // gives more digits, e.g. 0x4E2D gives "4E2D", so the output is not always two digits
            // per char.
            sbu.append(String.format("%02X", (int) chars[i]));
        }
        return sbu.toString();
    }
    public static String hexStringToAsciiString(String hex) {
        // The loop stops at length-1, so an odd final digit is dropped. Each pair becomes one char
        // with code 0..255, e.g. "4869" gives "Hi". A non-hex pair throws NumberFormatException.
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for( int i=0; i<hex.length()-1; i+=2 ){
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char)decimal);
            temp.append(decimal);
        }

        return sb.toString();
    }

    /**
     * 判断字符串是否在指定数值范围内，包括数值验证。
     *
     * @param inputStr      输入字符串
     * @param minVal        最小数值
     * @param maxVal        最大数值
     * @return 判断结果
     */
    public static boolean isRegNumVal(String inputStr, int minVal, int maxVal) {
        boolean ret = false;
        // The pattern also matches the empty string; parseInt then throws and the result stays
        // false. Digit strings beyond int range, such as "99999999999", fail the same way. Only
        // values inside [minVal, maxVal], bounds included, return true.
        Pattern pattern = Pattern.compile("[0-9]*"); // 正则表达式
        Matcher isNum = pattern.matcher(inputStr);// matcher是全匹配
        if (isNum.matches()) {
            try {
                int inputNum = Integer.parseInt(inputStr);
                ret = ((inputNum >= minVal) && (inputNum <= maxVal));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 判断字符串长度是否在最大、小值范围内
     *
     * @param len        源字符串长度
     * @param minLen     最小长度
     * @param maxLen     最大长度
     * @return 比较结果
     */
    public static boolean isRegNumLen(int len, int minLen, int maxLen) {
        return (len >= minLen && len <= maxLen);
    }

    /**
     * 判断是否为IP
     *
     * @param strIpAddress
     * @return
     */
    public static boolean isIp(String strIpAddress) {
        Pattern pattern;
        Matcher matcher;
        String strIp = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}"
                + "(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
        pattern = Pattern.compile(strIp);
        matcher = pattern.matcher(strIpAddress);
        return matcher.matches();
    }

    /**
     * 判断是否为Mac地址(MAC地址忽略大小写)
     *
     * @param strMacAddress
     * @return
     */
    public static boolean isMac(String strMacAddress) {
        Pattern pattern;
        Matcher matcher;
        // Six dash-separated pairs in either case, such as "0a-1B-2c-3D-4e-5F", as the MAC editor
        // shows them. Colons or missing separators do not match.
        String strMac = "^([0-9A-Fa-f]{2}-){5}[0-9A-Fa-f]{2}$";
        pattern = Pattern.compile(strMac);
        matcher = pattern.matcher(strMacAddress);
        return matcher.matches();
    }

    /**
     * "2018.03.12.10.44.30" to "2018-03-12 10:44:30"
     *
     * @param strInput     Input date.
     * @return             Output date string.
     */
    public static String formatDateTime(String strInput) {
        String strOut = strInput;
        // Only a 19-character input that splits into exactly six dot-separated parts is rewritten.
        // Any other input, null included, is returned unchanged.
        if (strInput!=null && strInput.length()==19) {
            String[] strTmp = strInput.split("\\.");
            StringBuilder sb = new StringBuilder();
            if (strTmp.length == 6) {
                sb.append(strTmp[0] + "-");
                sb.append(strTmp[1] + "-");
                sb.append(strTmp[2] + " ");
                sb.append(strTmp[3] + ":");
                sb.append(strTmp[4] + ":");
                sb.append(strTmp[5]);
                strOut = sb.toString();
            }
        }
        return strOut;

    }

    /**
     * 判断是否只由数字组成。
     * @param str    输入串
     * @return       是否只由数字组成。
     */
    public static boolean isNumeric(String str){
        // Matches zero or more digits, so "" returns true. Signs, spaces and decimal points return
        // false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 验证设备ID正确性。每3位取3数，0~255认为一组，符合即为正确。
     * @param code           设备ID
     * @return 是否正确。
     */
    public static boolean isWirelessCodeCorrect(String code){
        // A null or empty code is accepted.
        if(null == code || 0 == code.length()){
            return true;
        }

        //无线设备由9位组成，每3位为一组，每组的范围为0~255
        if(9 == code.length()){
            // Checks the three groups at offsets 0, 3 and 6. "192168001" gives 192, 168 and 1 and
            // passes, while "300000000" fails on 300. A group containing non-digits throws and
            // returns false.
            for(int a = 0; a < 9; a = a + 3){
                try{
                    if(Integer.valueOf(code.substring(a, a + 3)) < 256){
                        continue;
                    }else{
                        return false;
                    }
                }catch (NumberFormatException e){
                    return false;
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * 验证是否是ipv4地址。
     * @param strIpAddress   要验证的地址字符串。
     * @return               是否有效。
     */
    public static boolean isIpV4Addr(String strIpAddress) {
        // Delegates to the Apache HTTP library's IPv4 check. Unlike isIp, it does not use the
        // wildcard-aware pattern above.
        return InetAddressUtils.isIPv4Address(strIpAddress);
    }
}
