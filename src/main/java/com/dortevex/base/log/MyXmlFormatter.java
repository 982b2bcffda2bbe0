/*
 * Pretty-prints an XML string for the log with the JDK's XSLT identity transformer, then indents
 * the whole block by a fixed prefix so it stands apart from the surrounding log text.
 */
package com.dortevex.base.log;

import com.elvishew.xlog.formatter.FormatException;
import com.elvishew.xlog.formatter.message.xml.XmlFormatter;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class MyXmlFormatter implements XmlFormatter {
    /**
     * Spaces per nesting level in the transformer's output.
     */
    private static final int XML_INDENT = 4;

    /**
     * Seven tabs, put before every line of the result.
     */
    private String splitStr = "\t\t\t\t\t\t\t";

    /**
     * Pretty-prints the XML with an indent of 4 and prefixes every line with splitStr.
     */
    @Override
    public String format(String xml) {
        // A blank or whitespace-only string is refused before parsing, with its own message.
        if (xml == null || xml.trim().length() == 0) {
            throw new FormatException("XML empty.");
        }

        String message;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The standard INDENT property alone gives no fixed width, so this
            // transformer-specific property sets it to 4.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(XML_INDENT));
            StringWriter writer = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
            // Trimming drops the trailing newline, so the replace below adds no line that holds
            // only the prefix.
            message = writer.toString().trim();
        } catch (Exception e) {
            // Any parse or transform failure is rethrown as a FormatException that carries the
            // input XML.
            throw new FormatException("Parse XML error. XML string:" + xml, e);
        }

        // "<a>\n    <b/>\n</a>" becomes three lines, each starting with the seven tabs; the first
        // line gets its prefix from the concatenation, the others from the replace.
        message = splitStr + message.replace("\n", "\n" + splitStr);
        return message;
    }
}
