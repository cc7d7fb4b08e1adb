package com.dormelio.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Utility class for handling localization of messages. This is designed to work
 * with the {@link I18nText} class, by storing a message that has not been
 * formatted yet, along with all arguments that must be given to the MessageFormat
 * processor.
 * <p>
 * Instances can be written to and read from data streams, so they can be passed
 * around instead of the final formatted text and localized by the receiver.
 * <p>
 * If no I18nText instance can be found (because of class path problems, for
 * instance), the message falls back to the simple MessageFormat. If even that isn't
 * possible, such as because of malformed arguments, a diagnostic message listing
 * the message name, arguments and reason is produced.
 */
public class I18nMessage
{
    /** Escape characters for the encoding. */
    private static final String STRING_ENCODER_ESCAPES = ":,()";

    /**
     * Resolved lazily from className and never serialized; a message read from a stream rebuilds
     * them on first format.
     */
    private I18nText i18n = null;
    private Class cls = null;

    private String className = null;
    private String msgName = null;
    private String[] arguments = null;
    /**
     * Both caches stay valid because no field they depend on changes after construction.
     */
    private String formatted = null;
    private String unformatted = null;

    /**
     * Constructor: create a message with the specified context class, message
     * name, and optional list of string arguments. The arguments, when used,
     * must be given in the order they are used.
     * 
     * @param context
     *            Context class or name of localization message context.
     * @param msg
     *            The non-formatted message.
     * @param args
     *            The optional list of argument strings; null for no arguments.
     */
    public I18nMessage(Object context, String msg, String... args)
    {
        // A Class gives its name, a String is used as is, any other object gives its runtime class
        // name; null means no context, so msgName is formatted directly by MessageFormat.
        if (context == null)
        {
            className = null;
        }
        else
        {
            if (context instanceof Class)
            {
                className = ((Class)context).getName();
            }
            else if (context instanceof String)
            {
                className = (String)context;
            }
            else
            {
                className = context.getClass().getName();
            }
        }

        msgName = msg;
        if (args == null)
        {
            arguments = new String[0];
        }
        else
        {
            // Copied so later changes to the caller's array do not alter this message or its
            // cached strings.
            arguments = new String[args.length];
            System.arraycopy(args, 0, arguments, 0, args.length);
        }
    }

    /**
     * Constructor: create a message with the specified context class and message
     * name.
     * 
     * @param context
     *            Context class or name of localization message context.
     * @param msg
     *            The non-formatted message.
     */
    public I18nMessage(Object context, String msg)
    {
        // The cast passes a null array, not an array holding one null, so arguments ends up empty.
        this(context, msg, (String[])null);
    }

    /**
     * Default constructor: creates an empty message.
     */
    public I18nMessage()
    {
        this(null, "", (String[])null);
    }

    /**
     * Constructor: create a message with the specified message name and no
     * arguments.
     * 
     * @param msg
     *            The non-formatted message.
     */
    public I18nMessage(String msg)
    {
        this(null, msg, (String[])null);
    }

    /**
     * Constructor: create a message with the specified message name and
     * optional list of string arguments. The arguments, when used, must be
     * given in the order they are used.
     * 
     * @param msg
     *            The non-formatted message.
     * @param args
     *            The optional list of argument strings; null for no arguments.
     */
    public I18nMessage(String msg, String[] args)
    {
        this(null, msg, args);
    }

    /**
     * Construct an I18nMessage instance from serialized data
     * 
     * @param istr
     *            Source for serialized data
     * @throws IOException
     *             If an error occurs reading data.
     */
    public I18nMessage(DataInputStream istr) throws IOException
    {
        // Reads the layout write produces: UTF class name with "" meaning none, UTF message name,
        // a short argument count, then each argument as UTF.
        className = istr.readUTF();
        if (className.length() == 0)
        {
            className = null;
        }
        msgName = istr.readUTF();
        // A count read as negative makes the array allocation throw NegativeArraySizeException.
        short count = istr.readShort();
        arguments = new String[count];
        for (int i = 0; i < count; i++)
        {
            arguments[i] = istr.readUTF();
        }
    }

    /**
     * Return the formatted message, or a fallback message if formatting is not
     * possible.
     * 
     * @return Formatted string, with arguments.
     */
    @Override
    public String toString()
    {
        if (formatted == null)
        {
            // A fallback diagnostic is cached the same way as a successful result.
            doFormat();
        }
        return formatted;
    }

    /**
     * Determines if another object is considered equal to this one. Two
     * instances with the same content are considered to be equal.
     * 
     * @param obj
     *            Object to be tested for equality
     * @return True if the other object equals this one, false otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj instanceof I18nMessage)
        {
            // Equal when context name, message name and arguments produce the same unformatted
            // text.
            return getUnformattedString().equals(((I18nMessage)obj).getUnformattedString());
        }
        return false;
    }

    /**
     * Returns the hash code for this object, calculated from the unformatted
     * message.
     * 
     * @return The object hash code.
     */
    @Override
    public int hashCode()
    {
        return getUnformattedString().hashCode();
    }

    /**
     * Read an I18nMessage instance from serialized data
     * 
     * @param istr
     *            Source for serialized data
     * @return The created I18nMessage
     * @throws IOException
     *             If an error occurs reading data.
     */
    public static I18nMessage read(DataInputStream istr) throws IOException
    {
        return new I18nMessage(istr);
    }

    /**
     * Write this I18nMessage instance to serialized data
     * 
     * @param ostr
     *            Destination to receive serialized data
     * @throws IOException
     *             If an error occurs writing data.
     */
    public void write(DataOutputStream ostr) throws IOException
    {
        if (className != null)
        {
            ostr.writeUTF(className);
        }
        else
        {
            ostr.writeUTF("");
        }
        ostr.writeUTF(msgName);
        // The count is a signed 16-bit short, so at most 32767 arguments round-trip.
        ostr.writeShort(arguments.length);
        for (int i = 0; i < arguments.length; i++)
        {
            // A null argument is written as "", so it reads back as "" rather than null.
            if (arguments[i] == null)
            {
                ostr.writeUTF("");
            }
            else
            {
                ostr.writeUTF(arguments[i]);
            }
        }
    }

    /**
     * Get an unformatted string representation of the message, including all
     * arguments.
     */
    public String getUnformattedString()
    {
        if (unformatted == null)
        {
            StringBuffer result = new StringBuffer();
            // A null context appears as "null"; e.g. context Foo, message hello, arguments x and y
            // give "Foo:hello(x,y)".
            result.append(className);
            result.append(":");
            result.append(msgName);
            result.append("(");
            for (int ix = 0; ix < arguments.length; ix++)
            {
                if (ix > 0)
                {
                    result.append(",");
                }
                result.append(arguments[ix]);
            }
            result.append(")");
            unformatted = result.toString();
        }
        return unformatted;
    }

    /**
     * Encodes the message into a "string format" that can be wrapped along with
     * other messages and decoded as a list. This is useful for instances where
     * custom message / value maps might be stored in text files, such as
     * preferences.
     * 
     * @return An encoded string version of the I18nMessage.
     */
    public String encodeToString()
    {
        StringBuffer result = new StringBuffer();

        // Escaping the delimiters lets decodeFromString split only on unescaped ':', '(', ',' and
        // ')'.
        result.append(StringUtils.escape(className, STRING_ENCODER_ESCAPES));
        result.append(":");
        result.append(StringUtils.escape(msgName, STRING_ENCODER_ESCAPES));
        result.append("(");
        for (int ix = 0; ix < arguments.length; ix++)
        {
            if (ix > 0)
            {
                result.append(",");
            }
            result.append(StringUtils.escape(arguments[ix], STRING_ENCODER_ESCAPES));
        }
        result.append(")");
        return result.toString();
    }

    /**
     * Decodes a string that was encoded with {@link #encodeToString()} and
     * recreates the I18nMessage instance it represents.
     * 
     * @param encoded
     *            The encoded message string.
     * @return The decoded message.
     */
    public static I18nMessage decodeFromString(String encoded)
    {
        String cName;
        String msg;
        String argList;
        String[] argStrings;
        int pos = 0;
        int idx;
        ArrayList args = new ArrayList();

        idx = StringUtils.indexOfEscaped(encoded, ":");
        if (idx < 0)
        {
            throw new IllegalArgumentException("Malformed encoding, no message: " + encoded);
        }
        cName = StringUtils.unescape(encoded.substring(0, idx));

        pos = idx + 1;
        // The message name runs from after ':' up to the first unescaped '('.
        idx = StringUtils.indexOfEscaped(encoded, "(", pos);
        if (idx < 0)
        {
            throw new IllegalArgumentException("Malformed encoding at " + pos + ", no argument list: " + encoded);
        }
        msg = StringUtils.unescape(encoded.substring(pos, idx));

        pos = idx + 1;
        idx = StringUtils.indexOfEscaped(encoded, ")", pos);
        if (idx < 0)
        {
            throw new IllegalArgumentException("Malformed encoding at " + pos + ", argument list not terminated: "
                    + encoded);
        }
        // The closing ')' must be the last character; any trailing text is rejected.
        if (idx < (encoded.length() - 1))
        {
            throw new IllegalArgumentException("Malformed encoding at " + idx + ", unexpected text: " + encoded);
        }
        argList = encoded.substring(pos, idx);

        pos = 0;
        // An empty list gives no arguments, so "Foo:m()" decodes with zero arguments.
        while (pos < argList.length())
        {
            idx = StringUtils.indexOfEscaped(argList, ",", pos);
            if (idx < 0)
            {
                args.add(StringUtils.unescape(argList.substring(pos)));
                pos = argList.length();
            }
            else
            {
                args.add(StringUtils.unescape(argList.substring(pos, idx)));
                pos = idx + 1;
            }
        }
        argStrings = (String[])args.toArray(new String[args.size()]);

        // The class name is passed as a String context, so it is stored unchanged; "" is the
        // encoding of no context, as in the stream form.
        return new I18nMessage(cName.length() == 0 ? null : cName, msg, argStrings);
    }

    /**
     * Gets the context class for this message.
     * 
     * @return The message context.
     */
    Class getContext()
    {
        // A failed lookup is not cached, so each call tries Class.forName again; catching
        // Throwable also covers linkage errors.
        if ((cls == null) && (className != null))
        {
            try
            {
                cls = Class.forName(className);
            }
            catch (Throwable t)
            {
                return null;
            }
        }
        return cls;
    }

    /**
     * Gets the message name for this instance.
     * 
     * @return The message name.
     */
    String getMessageName()
    {
        return msgName;
    }

    /**
     * Formats the message using the context's I18nText, or MessageFormat if
     * there is no context, falling back to a diagnostic message on failure.
     */
    private void doFormat()
    {
        // A named but unloadable context goes straight to the fallback, with no MessageFormat
        // attempt.
        if ((cls == null) && (className != null))
        {
            try
            {
                cls = Class.forName(className);
            }
            catch (Throwable t)
            {
                fallback("Context class " + className + " not found.");
                return;
            }
        }

        if ((i18n == null) && (cls != null))
        {
            i18n = new I18nText(cls);
        }

        if (i18n != null)
        {
            try
            {
                formatted = i18n.getFormattedString(msgName, arguments);
            }
            catch (Throwable t)
            {
                fallback("Message not found in Strings.properties.");
                return;
            }
        }
        else
        {
            try
            {
                // Without a context, msgName itself is the pattern: "{0} of {1}" with "3" and "5"
                // gives "3 of 5".
                formatted = MessageFormat.format(msgName, (Object[])arguments);
            }
            catch (Throwable t)
            {
                fallback("Error formatting message: " + t);
            }
        }
    }

    /**
     * Handles an error with the message formatting and formats a "safe" message
     * that dumps all available information, without guaranteeing an intelligent
     * message.
     * 
     * @param reason
     *            Reason for the fallback.
     */
    private void fallback(String reason)
    {
        // Message name and reason take indices 0 and 1, so the arguments shift up by two.
        Object[] args = new String[arguments.length + 2];
        StringBuffer format = new StringBuffer();

        args[0] = msgName;
        args[1] = reason;
        System.arraycopy(arguments, 0, args, 2, arguments.length);

        // Name and arguments are inserted as values, not pattern text, so braces in them are not
        // parsed. E.g. name greet, arguments a and b, reason R give "Unable to localize message:
        // greet(a,b)" followed by R on an indented line.
        format.append("Unable to localize message: {0}(");
        for (int i = 0; i < arguments.length; i++)
        {
            if (i > 0)
            {
                format.append(',');
            }
            format.append('{');
            format.append(i + 2);
            format.append('}');
        }
        format.append(")\n  {1}");
        formatted = MessageFormat.format(format.toString(), args);
    }
}
