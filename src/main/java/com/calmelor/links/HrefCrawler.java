package com.calmelor.links;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Sprawdza adresy. Klasa implementuje Runnable,
 * ale nie mo¿e byæ uruchamiana wielokrotnie.
 * W przypadku konieczniœci u¿ycia wielu w¹tków,
 * nale¿y utworzyæ wiele instancji tej klasy.
 * Jest to wymuszone przez to, ¿e klasa odpowiada
 * za parsowanie stron i okreœlanie ich typu.
 */
public class HrefCrawler extends HTMLEditorKit.ParserCallback implements Runnable
{
    /** Model do którego s¹ wpisywane wyniki skanowania */
    private LinkTableModel linkTableModel;
    /** Zmienna na podstawie, której jest okreœlana koñcz¹ca praca */
    private volatile boolean stop = false;
    /** Mówi czy jesteœmy wewn¹trz znacznika <A> */
    private boolean is_a = false;
    /** Przechowuje aktualny odnoœnik */
    private String parse_href;
    /** Przechowuje komentarz dla aktualnego odnoœnika */
    private StringBuffer parse_comment = new StringBuffer();
    /** Aktualny adres url */
    private URL url;    
    /** Typ zawartoœci aktualnej strony */
    private String contentType;
    /** POlaczenie aktualnej strony */
    private HttpURLConnection httpCon;
    /**
     * Shared counter. Each new crawler takes the next number, starting from 1.
     */
    private static int crawlerCount = 1;
    private int crawlerNo = crawlerCount++;
    /**
     * getHref fills this with the depth of the address it hands out. Links found on that page are
     * added one level deeper.
     */
    private IntPackage recurseLevel = new IntPackage();

    /**
     * Tworzy nowy obiekt crawlera.
     * @param tm model do którego s¹ wpisywane wyniki skanowania
     */
    public HrefCrawler(LinkTableModel tm)
    {
        // This switch is static and affects every HttpURLConnection in the JVM. Redirects are not
        // followed, so the 3xx code and its Location target are recorded for the original address.
        HttpURLConnection.setFollowRedirects(false);
        linkTableModel = tm;
    }

    /**
     * P¹tla która powinna byæ w wykonywana w odzielnym w¹tku. Przebiega
     * przez tabele linków, bada jaka jest ich zawartoœæ, filtruje je i umieszcza
     * w  linkTableModel.
     */
    public void run()
    {
        // Works until end() is called. The stop flag is checked after each blocking step, and an
        // address taken but not finished is handed back through setNotChecked.
        Response response;
        int responseCode; 
        while(!stop)
        {
            url = linkTableModel.getHref(recurseLevel);
	    response = checkUrl(); //pierw sprawdŸ adres 
            if(stop)
            {
                setNotChecked();
                break;
            }
            responseCode = response.responseCode;
            
            boolean shouldParse = linkTableModel.shouldParse(url, recurseLevel.i); //potem sprawdŸ czy potencjalnie
            if(stop)							   //nale¿y do listy do pominiêcia
            {
                setNotChecked();
                break;
            }
            // Only 2xx answers can be parsed. A 2xx page that shouldParse rejects is stored with
            // its code negated, so 200 becomes -200, which keeps it apart from the failure codes
            // -2 to -4 set by checkUrl.
            if(responseCode >= 200 && responseCode < 300)
            {
                if(shouldParse)
                {
                    // The page's result is stored before its links are parsed, and it is marked
                    // completed only after parsing ends.
                    linkTableModel.setHref(url, responseCode, response.responseMessage, response.responseAddMessage, contentType);
                    parseHTML();
                    linkTableModel.setHrefCompleted(url);

                } else
                {
                    linkTableModel.setHrefCompleted(url, -1 * responseCode, response.responseMessage, response.responseAddMessage, contentType);
                }
            } else
            {
                linkTableModel.setHrefCompleted(url, responseCode, response.responseMessage, response.responseAddMessage, contentType);

            }
            // Releases the connection, whether its body was read, left unread or broke off.
            if(httpCon != null) httpCon.disconnect();
        }
    }
        /**
         * sprawdza kod odpowiedzi, treœæ, jeœli adres jest przekierowaniem, to podaje adres docelowy.
         * U¿ywa do tego metod openConnection() i getResponseCode(). Po wykonaniu tej metody
         * zmienna polaczenie zostaje ustawiona na nowy obiekt polaczenia.
            */
    private Response checkUrl()
    {
        // Codes below zero mean no usable HTTP answer: -2 means opening or reading threw
        // IOException, -3 means getResponseCode returned -1, and -4 means the connection is not an
        // HttpURLConnection.
        int responseCode;
        String responseMsg;
        String responseAddMsg = null;
        String s;
        // A failed or non-HTTP address has no content type of its own.
        contentType = null;
        
        try
        {
            URLConnection urlCon;
            urlCon = url.openConnection();
            if(urlCon instanceof HttpURLConnection)
            {
                httpCon = (HttpURLConnection)urlCon;
                responseCode = httpCon.getResponseCode();
                // Header field 0 is the whole status line, e.g. "HTTP/1.1 404 Not Found".
                responseMsg = httpCon.getHeaderField(0);
                String type = httpCon.getContentType();
                // Trimmed and lowercased so the "text/html" prefix test in parseHTML matches
                // regardless of case.
                contentType = type != null ? type.trim().toLowerCase() : null;
               
                
                if(responseCode >= 300 && responseCode < 400)
                {
                    // Header keys start at index 1 because index 0 is the status line. The first
                    // null key ends the list, and the key comparison ignores case, as HTTP does.
                    for(int i = 1;; i += 1)
                    {
                        s = httpCon.getHeaderFieldKey(i);
                        if(s == null) break;
                        if(s.equalsIgnoreCase("Location"))
                        {
                            responseAddMsg = httpCon.getHeaderField(i);
                            break;
                        }
                    }
                } 
                if(responseCode != -1) return new Response(responseCode, responseMsg, responseAddMsg);
                else return new Response(LinkEntry.HTTP_ERROR);
            } else return new Response(LinkEntry.NOT_HTTP);
        } catch(IOException e)
        {
            return new Response(LinkEntry.CONNECTION_ERROR);
        }
    
    }

    /**
     * Parsuje stronê Html. Ustawia parser_callback na klasê Ÿród³ow¹,
     * po czym ka¿de znalezione odniesienie jest dodawane do linkTableModel.
     */
    public void parseHTML()
    {
        // Must run after checkUrl for the same address, because it reads the body from the
        // connection checkUrl opened. Only text/html bodies are parsed, and a read error just ends
        // parsing.
        if(stop) return;
        if(contentType != null && contentType.startsWith("text/html"))
        {
            try 
            {                
                Reader r;
                r = new InputStreamReader(httpCon.getInputStream());
                HTMLEditorKit.Parser parser = new ParserDelegator();
                // true tells the parser to ignore a charset declared in the page. The reader uses
                // the platform default charset.
                parser.parse(r, this, true);
                r.close();
            } catch(IOException e)
            {
            }
        }
    }

    /**
     * Metoda ta powoduje przerwanie pracy.
     */
    public void end()
    {
        stop = true;
    }
    /**
     * Metoda z której korzysta w parsowaniu. Mo¿na szukaæ w niej
     * znacznika <A> i zapisywaæ wartoœæ atrybutów do parse_href.
     */
    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos)
    {
        if(t == HTML.Tag.A)
        {
            // Text arriving before the matching end tag is collected as the link's comment.
            is_a = true;
            Object o;
            // Only a String value is taken as the address.
            if((o = a.getAttribute(HTML.Attribute.HREF)) != null && o instanceof String)
            {
                parse_href = o.toString();
            } else parse_href = null;
            
        }
    }

    /**
     * Sprawdza czy jesteœmy wewnêtrz <a>, a jeœli tak, to dodaje komentarz.
     */

    public void handleText(char[] data, int pos)
    {
        if(is_a)
        {
            parse_comment.append(data);
        }
    }

    /**
     * Sprawdza czy jesteœmy wewnêtrz <a>, a jeœli tak, to dodaje link do strony.
     */

    public void handleEndTag(HTML.Tag t, int pos)
    {
        if(t == HTML.Tag.A)
        {
            is_a = false;
            // Links found here are one level deeper than the page. The collected text is then
            // cleared for the next link.
            // An <a> without an address, such as <a name>, adds no link.
            if(parse_href != null) linkTableModel.addHref(url, parse_href, parse_comment.toString(), recurseLevel.i + 1);
            parse_comment.setLength(0);
        }
    }

    /**
     * Wykonywane przy zaznaczaniu adresu jako niesprawdzanego.
     */        
    private void setNotChecked()
    {
        linkTableModel.setNotChecked(url);
    }
    /**
     *W tej klasie s¹ przechowywane wyniki sprawdzania.
     */    
    private class Response
    {
        /**
         * Holds one checkUrl result. The one-argument form is used for failures and leaves both
         * messages null.
         */
        int responseCode;
        String responseMessage;
        String responseAddMessage;
        public Response(int code, String msg, String addMsg)
        {
            responseCode = code;
            responseMessage = msg;
            responseAddMessage = addMsg;
        }
        public Response(int code)
        {
            responseCode = code;
            responseMessage = null;
        }
    }

}
