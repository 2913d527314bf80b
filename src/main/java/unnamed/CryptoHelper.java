/*
 * Builds and protects request messages. genHeader signs request metadata with MD5, encryptMessage
 * encrypts a body with AES-CBC behind a header padded to 192 characters, and decryptMessage turns
 * Base64 ciphertext back into text. Both keys and signatures come from a table of ten challenge
 * words, picked by a digit taken from the GUID or the timestamp. requestMessage and getBeanByJson
 * convert objects to and from JSON with Jackson. The crypto and JSON methods log the failures they
 * catch through Logger2 and return null or an empty string instead of throwing.
 */
package unnamed;

import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class CryptoHelper {
    /**
     * Its 16 ASCII characters give the 16-byte IV that AES/CBC requires, and both AESEncrypt and
     * AESDecrypt use it, so both sides must share it.
     */
    private static final String iv = "Happy Holidays  ";
    
    /**
     * Ten entries, indexed 0–9 by getChallenge. The chosen word is hashed into the signature in
     * genHeader and into the AES key through getCryptKey.
     */
    private final static String [] challengeWords = {
        "CHALLENGE_WORD_0",
        "CHALLENGE_WORD_1",
        "CHALLENGE_WORD_2",
        "CHALLENGE_WORD_3",
        "CHALLENGE_WORD_4",
        "CHALLENGE_WORD_5",
        "CHALLENGE_WORD_6",
        "CHALLENGE_WORD_7",
        "CHALLENGE_WORD_8",
        "CHALLENGE_WORD_9",                
    };
    
    /**
     * Returns a query-style header, or null if guid is not a valid UUID or any step fails. The
     * challenge word is hashed into the sign but not sent.
     */
    public static String genHeader(String guid, String timeStamp, String method) {
        String header = null;
        
        try {
            UUID uuid = UUID.fromString(guid);
            // The index is the absolute value of the low 64 bits mod 10, so low bits of −27 give
            // 7. If the low bits equal Long.MIN_VALUE, Math.abs stays negative, getChallenge
            // throws, and null is returned.
            int index1 = (int)(Math.abs(uuid.getLeastSignificantBits()) % 10);
            
            String msg = MappManager.packageName + "110" + method + timeStamp + guid + getChallenge(index1);
            String sign = signMsg(msg);
            
            header = String.format("appId=%1$s&version=%2$s&method=%3$s&timestamp=%4$s&uuId=%5$s&sign=%6$s&lang=%7$s", 
                    MappManager.packageName, "110", method, timeStamp, guid, sign, "zh-hans");            
        }
        catch (Exception ex) {
            Logger2.printThrowable(ex);
        }
        
        return header;
    }

    /**
     * Returns the padded header followed by the Base64 AES ciphertext of body, or null on any
     * failure, including an invalid guid or a null header or body.
     */
    public static String encryptMessage(String guid, String timeStamp, String header, String body) {
        String cryptedMessage = null;
        
        try {
            UUID uuid = UUID.fromString(guid);
            // Here the word comes from the high 64 bits, so high bits of 1234 give index 4; the
            // key word can differ from the signing word.
            int index2 = (int)(Math.abs(uuid.getMostSignificantBits()) % 10);                        
            String key = getCryptKey(getChallenge(index2));
            byte[] cryptedBuffer = AESEncrypt(body.getBytes("UTF-8"), key.getBytes());
            // Base64.DEFAULT inserts line breaks, so the encoded part may span several lines.
            String bodyString = new String(Base64.encode(cryptedBuffer, Base64.DEFAULT));
                        
            StringBuffer pading192String = new StringBuffer(header);
            // Pads with spaces up to exactly 192 characters. A header of 192 or more characters
            // gets no padding and is not cut, so the body then no longer starts at offset 192.
            for (int i=0; i<192-header.length(); ++i) {
                pading192String.append(" ");
            }
            
            cryptedMessage = pading192String.toString() + bodyString;            
        }
        catch (Exception ex) {
            Logger2.printThrowable(ex);
        }
        
        return cryptedMessage;
    }

    /**
     * The key word is chosen from the timestamp, not from a GUID, so output of encryptMessage
     * opens here only when both choices land on the same word.
     */
    public static String decryptMessage(String timeStamp, String cryptedMessage) {
        String message = null;
        
        try {
            // Everything after the first ten characters is parsed as an int, and its last digit
            // picks the word, so "0123456789042" gives 42 and index 2. A timestamp of ten or fewer
            // characters, or a non-numeric tail, throws and yields null.
            int number = Integer.valueOf(timeStamp.substring(10));
            int index = number % 10;

            String key = getCryptKey(getChallenge(index));
            byte[] cryptedBuffer = Base64.decode(cryptedMessage, Base64.DEFAULT);
            // If AESDecrypt returns null, building the String throws, and the method still returns
            // null.
            message = new String(AESDecrypt(cryptedBuffer, key.getBytes()), "UTF-8");            
        }
        catch (Exception ex) {
            Logger2.printThrowable(ex);
        }
        
        return message;
    }

    /**
     * Serializes obj with a new Jackson ObjectMapper. Beans with no properties serialize instead
     * of failing, and a caught mapping or I/O error leaves an empty string, not null.
     */
    public static String requestMessage(Object obj){
        ObjectMapper om = new ObjectMapper();
        String  requestString = "";
        try {
            om.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
            om.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
            requestString = om.writeValueAsString(obj);
        } catch (JsonGenerationException e) {
            Logger2.printThrowable(e);
        } catch (JsonMappingException e) {
            Logger2.printThrowable(e);
        } catch (IOException e) {
            Logger2.printThrowable(e);
        }
        return requestString;
    }

    /**
     * Ignores JSON fields that claz lacks and returns null on a parse or mapping error, so callers
     * must check for null and then cast.
     */
    public static Object getBeanByJson(String strJson, Class<?> claz) {
        Object bean = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
            objectMapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
            bean = objectMapper.readValue(strJson, claz);
        } catch (JsonParseException e) {
            Logger2.printThrowable(e);
        } catch (JsonMappingException e) {
            Logger2.printThrowable(e);
        } catch (IOException e) {
            Logger2.printThrowable(e);
        }
        return bean;
    }
    
    
    public static String getUUID(){
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    /**
     * An index outside 0–9 throws ArrayIndexOutOfBoundsException, which the callers in this class
     * catch.
     */
    public static String getChallenge(int index) {
        return challengeWords[index];
    }
    
    /**
     * Returns the MD5 of msg as 32 uppercase hex characters, or an empty string if hashing fails.
     * getBytes uses the platform default charset.
     */
    public static String signMsg(String msg)
    {
        String sign = "";
         
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(msg.getBytes());
            byte[] buffer = md5.digest();
            sign = bytesToHex(buffer);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        
        return sign;
    }

    public static String getCryptKey(String word)
    {
        String key = "";
         
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(word.getBytes());
            byte[] buffer = md5.digest();
            // Keeps only the last 16 of the 32 hex characters, which yields exactly 16 ASCII bytes
            // for an AES-128 key.
            key = bytesToHex(buffer).substring(16);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        
        return key;
    }
    

    /**
     * Writes two uppercase hex characters per byte, high nibble first, so 0x3C gives "3C"; masking
     * with 0x0f keeps sign extension of negative bytes out of the nibbles.
     */
    private static String bytesToHex(byte[] bytes)
    {
        char[] temp = new char[bytes.length * 2];
        for(int i = 0; i < bytes.length; i++) {
            char val = (char)((bytes[i] & 0xf0) >> 4 & 0x0f);
            temp[i * 2] = (char)(val > 9 ? val + 'A' - 10 : val + '0');
            val = (char)(bytes[i] & 0x0f);
            temp[i * 2 + 1] = (char)(val > 9 ? val + 'A' - 10 : val + '0');
        }

        return new String(temp);
    }

    /**
     * Pads to the next whole 16-byte block, so 20 bytes give 32 and 16 give 32. An invalid key
     * length makes init throw, and null is returned.
     */
    public static byte[] AESEncrypt(byte[] src, byte[] key)
    {      
        byte[] crypted = null;
        
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");  
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  
            IvParameterSpec ips = new IvParameterSpec(CryptoHelper.iv.getBytes());  
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ips);  
            crypted = cipher.doFinal(src);  
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        
        return crypted;  
    }
    
    /**
     * Uses the same key and IV as AESEncrypt. A wrong key or damaged input that fails the padding
     * check makes doFinal throw, and null is returned.
     */
    public static byte[] AESDecrypt(byte[] src, byte[] key)
    {
        byte[] data = null;
        
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");  
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  
            IvParameterSpec ips = new IvParameterSpec(CryptoHelper.iv.getBytes());  
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ips);  
            data = cipher.doFinal(src);  
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        
        return data;  
    }
}
