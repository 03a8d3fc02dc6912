/*
 * DOM helpers that read values out of parsed XML without throwing. buildRootElement parses a
 * string and returns its root element. The getters find child elements by name, ignoring case, and
 * convert their text to strings, ints, longs, floats or dates; on failure they return null or a
 * default that the caller supplies. The Node-based getChaild methods take the node's children and
 * pass them to the NodeList methods, which search through getNode or getLastNode. parseException
 * builds an XMLError from an "exception" element, and getDefaultHelper hands out one shared
 * instance.
 */
package com.fenmenix.phoneclassroom.common.xml;

import com.fenmenix.phoneclassroom.common.Tools;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XMLBase
{
    /**
     * Created lazily on the first getDefaultHelper call. It is an empty anonymous subclass because
     * the class is abstract but declares no abstract methods.
     */
    private static XMLBase helper;

    public static XMLBase getDefaultHelper()
    {
        if (helper == null)
        {
            helper = new XMLBase()
            {
            };
        }
        return helper;
    }

    /**
     * Returns null unless the node is named "exception" in any case. The error code comes from the
     * "value" child and falls back to -1 when that child is missing or not an integer.
     */
    public XMLError parseException(Node node)
    {
        XMLError error = null;
        if (node != null && node.getNodeName().equalsIgnoreCase("exception"))
        {
            NodeList list = node.getChildNodes();
            String message = getNodeStringValue(list, "message");
            int errorcode = getNodeIntValue(list, "value", -1);
            error = new XMLError(errorcode, message);
        }
        return error;
    }

    /**
     * Any failure, including null input or malformed XML, returns null instead of throwing; the
     * string is turned into bytes with the platform default charset.
     */
    public Element buildRootElement(String xml)
    {
        try
        {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    xml.getBytes());
            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(inputStream);
            return document.getDocumentElement();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public String getNodeStringValue(Node node)
    {
        if (node != null)
        {
            return node.getTextContent();
        }
        return null;
    }

    /**
     * A null node and unparsable text such as "" or "12a" both return def.
     */
    public int getNodeIntValue(Node node, int def)
    {
        if (node != null)
        {
            try
            {
                return Integer.parseInt(node.getTextContent());
            }
            catch (Exception e)
            {
                return def;
            }
        }
        return def;
    }

    /**
     * A missing child makes getNodeStringValue return null, and Integer.parseInt(null) throws, so
     * absence and bad text both give def. For example, a child written as <VALUE>7</VALUE> and
     * searched as "value" gives 7.
     */
    public int getNodeIntValue(NodeList list, String name, int def)
    {
        try
        {
            return Integer.parseInt(getNodeStringValue(list, name));
        }
        catch (Exception e)
        {
            return def;
        }
    }

    public long getNodeBigIntValue(Node node, long def)
    {
        if (node != null)
        {
            try
            {
                return Long.parseLong(node.getTextContent());
            }
            catch (Exception e)
            {
                return def;
            }
        }
        return def;
    }

    /**
     * Same scheme as the int version, with Long.parseLong, so a value too large for an int still
     * parses.
     */
    public long getNodeBigIntValue(NodeList list, String name, long def)
    {
        try
        {
            return Long.parseLong(getNodeStringValue(list, name));
        }
        catch (Exception e)
        {
            return def;
        }
    }

    /**
     * "1.5" gives 1.5f; a missing or non-numeric child gives def.
     */
    public float getNodeFloatValue(NodeList list, String name,
                                   float def)
    {
        try
        {
            return Float.parseFloat(getNodeStringValue(list, name));
        }
        catch (Exception e)
        {
            return def;
        }
    }

    /**
     * The string is handed to Tools for conversion; any exception, including the one from a
     * missing child, returns null.
     */
    public Date getNodeLongDateTimeValue(NodeList list, String name)
    {
        try
        {
            return Tools.getTools().LongDateFormString(
                    getNodeStringValue(list, name));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public Date getNodeDataBaseDateTimeValue(NodeList list, String name)
    {
        try
        {
            return Tools.getTools().DataBaseDateFormString(
                    getNodeStringValue(list, name));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public Date getNodeDataBaseDateTimeMiddleValue(NodeList list,
                                                   String name)
    {
        try
        {
            return Tools.getTools().DataBaseDateMiddleFormString(
                    getNodeStringValue(list, name));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Text of the first match by document order; null for a null or empty list or when nothing
     * matches. getTextContent joins the text of all descendants, not only direct text.
     */
    public String getNodeStringValue(NodeList list, String name)
    {
        if (list != null && list.getLength() > 0)
        {
            Node node = getNode(list, name);
            if (node != null)
            {
                return node.getTextContent();
            }
        }
        return null;
    }


    /**
     * 获取最后一个标签的值
     */
    public String getLastNodeStringValue(NodeList list, String name)
    {
        // Differs from getNodeStringValue only in the search direction, so with two <x> children
        // the second one's text is returned.
        if (list != null && list.getLength() > 0)
        {
            Node node = getLastNode(list, name);
            if (node != null)
            {
                return node.getTextContent();
            }
        }
        return null;
    }

    /**
     * Linear scan that compares getNodeName ignoring case and returns the first hit. Text nodes
     * report names such as "#text", so an element name never matches them.
     */
    public Node getNode(NodeList list, String name)
    {
        if (list != null && list.getLength() > 0)
        {
            for (int i = 0; i < list.getLength(); i++)
            {
                Node node = list.item(i);
                if (node.getNodeName().equalsIgnoreCase(name))
                {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * 获取最后一个同名node
     */
    public Node getLastNode(NodeList list, String name)
    {
        if (list != null && list.getLength() > 0)
        {
            // Walks from the highest index down to 0, so the first hit is the last match in
            // document order.
            for (int i = list.getLength() - 1; i >= 0; i--)
            {
                Node node = list.item(i);
                if (node.getNodeName().equalsIgnoreCase(name))
                {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Searches direct children only, not deeper descendants; a null node returns null.
     */
    public Node getChaildNode(Node node, String name)
    {
        if (node != null)
        {
            NodeList list = node.getChildNodes();
            return getNode(list, name);
        }
        return null;
    }

    public Date getChaildNodeLongDateTimeValue(Node node, String name)
    {
        if (node != null)
        {
            NodeList list = node.getChildNodes();
            return getNodeLongDateTimeValue(list, name);
        }
        return null;
    }

    public Date getChaildNodeDataBaseDateTimeValue(Node node, String name)
    {
        if (node != null)
        {
            NodeList list = node.getChildNodes();
            return getNodeDataBaseDateTimeValue(list, name);
        }
        return null;
    }

    public Date getChaildNodeDataBaseDateTimeMiddleValue(Node node,
                                                         String name)
    {
        if (node != null)
        {
            NodeList list = node.getChildNodes();
            return getNodeDataBaseDateTimeMiddleValue(list, name);
        }
        return null;
    }


    /**
     * Unlike the getChaild node and date variants above, this one and the methods below call
     * getChildNodes directly, so node must be non-null.
     */
    public String getChaildNodeStringValue(Node node, String name)
    {
        NodeList list = node.getChildNodes();
        return getNodeStringValue(list, name);
    }

    /**
     * 获取子节点下最后标签的值
     */
    public String getLastChaildNodeStringValue(Node node, String name)
    {
        NodeList list = node.getChildNodes();
        return getLastNodeStringValue(list, name);
    }

    public long getChaildNodeBigIntValue(Node node, String name, long def)
    {
        NodeList list = node.getChildNodes();
        return getNodeBigIntValue(list, name, def);
    }

    public int getChaildNodeIntValue(Node node, String name, int def)
    {
        NodeList list = node.getChildNodes();
        return getNodeIntValue(list, name, def);
    }

    public float getChaildNodeFloatValue(Node node, String name,
                                         float def)
    {
        NodeList list = node.getChildNodes();
        return getNodeFloatValue(list, name, def);
    }

    /**
     * Serializes the node with a default Transformer from the factory; on failure it prints the
     * stack trace and returns null.
     */
    public String NodeToString(Node node)
    {
        String string = null;
        try
        {
            StringWriter sw = new StringWriter();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.transform(new DOMSource(node), new StreamResult(sw));
            string = sw.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return string;
    }
}
