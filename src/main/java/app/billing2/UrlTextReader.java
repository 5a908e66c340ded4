package app.billing2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the body of a URL as UTF-8 text. Any exception is printed and swallowed, so the caller
 * gets whatever text was read before the failure, or an empty string.
 */
public abstract class UrlTextReader {
    public static String downloadText(String urlString) {
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            // Bounds only connection setup at five seconds; reads are not covered by this timeout.
            conn.setConnectTimeout(5000);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            conn.getInputStream(), "UTF-8"));

            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                // readLine strips line terminators, so lines are joined with no separator: a body
                // of "a\nb" comes back as "ab".
                sb.append(inputLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = sb.toString();
        return result;
    }
}
