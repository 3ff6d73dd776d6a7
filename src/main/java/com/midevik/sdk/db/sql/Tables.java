/*
 * Reads the sql.xml asset once, while the object is being built, and keeps the text of each Table
 * element's Sql child as a list of strings. The constructor must set context before loadTables
 * runs, because loading opens the asset through it. After that, addTable appends to the same list
 * that getTables hands out.
 */
package com.midevik.sdk.db.sql;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Tables {

    private List<String> tables;
    private Context context;

    // Constructor
    public Tables(Context pContext) {
        tables = new ArrayList<String>();
        context = pContext;
        loadTables();
    }

    public List<String> getTables() {
        // Returns the held list itself, so changes made through it or through addTable are seen by
        // every caller.
        return tables;
    }

    public void addTable(String str) {
        tables.add(str);
    }

    private void loadTables() {
        try {
            InputStream inputStream = context.getAssets().open("sql.xml");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            String str = "";

            // Leemos todo el archivo
            while ((line = br.readLine()) != null) {
                str += line;
            }

            br.close();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();

            is.setCharacterStream(new StringReader(str));
            Document doc = db.parse(is);
            // normalize merges adjacent text nodes, so an Sql element's text reaches getFirstChild
            // below as one node.
            doc.getDocumentElement().normalize();

            NodeList nodeLst = doc.getElementsByTagName("Table");

            for (int s = 0; s < nodeLst.getLength(); s++) {
                Element fstElmnt = (Element) nodeLst.item(s);

                NodeList row = fstElmnt.getElementsByTagName("Sql");
                Node col = row.item(0);
                Node node = col.getFirstChild();

                // An empty Sql element has no child and is skipped. A Table with no Sql child
                // leaves col null, and the exception that follows ends the loop in the catch
                // below, so only the tables read so far are kept.
                if (node != null) {
                    String sql = node.getNodeValue();
                    tables.add(sql);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, is only logged, and the list keeps whatever
            // was added before it.
            Log.i("midevik-services", "Tables -- loadData error [" + e.getMessage() + "]");
        }

    }
}
