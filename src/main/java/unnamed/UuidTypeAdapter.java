/*
 * Converts UUIDs to and from JSON strings. A null token (peek code 9) is consumed and read as
 * null, and writing null emits a null value. Anything else is written as the UUID's canonical
 * string form.
 */
package unnamed;

import java.io.IOException;
import java.util.UUID;

public class UuidTypeAdapter extends JsonTypeAdapter
{
    public UuidTypeAdapter() {}

    @Override
    public final Object read(JsonInput jsoninput)
    {
        if (jsoninput.peek() == 9)
        {
            jsoninput.nextNull();
            return null;
        }

        String s = jsoninput.nextString();

        try
        {
            return UUID.fromString(s);
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            // A malformed string fails with a ParseFailure that quotes the bad text and the
            // reader's path and keeps the original exception as its cause.
            throw new ParseFailure((new StringBuilder("Failed parsing '")).append(s).append("' as UUID; at path ").append(jsoninput.getPath()).toString(), illegalargumentexception);
        }
    }

    @Override
    public final void write(JsonOutput jsonoutput, Object obj) throws IOException
    {
        UUID uuid = (UUID)obj;

        if (uuid == null)
        {
            obj = null;
        }
        else
        {
            obj = uuid.toString();
        }

        jsonoutput.value(((String) (obj)));
    }
}
