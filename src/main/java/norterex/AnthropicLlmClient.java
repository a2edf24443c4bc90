/*
 * Adapts the shared chat client to the Anthropic Messages streaming API. It adds the key and
 * version headers, caps each request's output tokens, and turns an error object into one message
 * line. Each streamed text delta goes to the token sink. No state is kept per stream, so the state
 * type is Void and createState returns null.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

class AnthropicLlmClient extends AbstractChatClient<Void>
{
    public AnthropicLlmClient( @NotNull URI endpoint, @NotNull LlmSession connection, @NotNull String model,
        @NotNull Map extraParams, @NotNull AiLogWriter aiLogWriter )
    {
        super( endpoint, model, connection, extraParams, aiLogWriter );
    }


    @Override
    protected void setAuthHeader( @NotNull String apiKey, HttpURLConnection connection )
    {
        connection.setRequestProperty( "x-api-key", apiKey );
        // Both headers go on every request; the version is a fixed string, not a configuration
        // value.
        connection.setRequestProperty( "anthropic-version", "2023-06-01" );
    }


    @Override
    protected void customizePayload( @NotNull JSONObject payload )
    {
        // Fixed cap added to every payload; it is not taken from configuration.
        payload.put( "max_tokens", 8192 );
    }


    @Nullable
    @Override
    protected String extractError( JSONObject eventObj )
    {
        JSONObject error = JsonPaths.find( eventObj, "error", JSONObject.class );
        if ( error == null )
            return null;
        String type = JsonPaths.find( error, "type", String.class );
        String message = JsonPaths.find( error, "message", String.class );
        // An error object lacking either field yields null, the same as no error; type
        // overloaded_error with message Overloaded gives "overloaded_error: Overloaded".
        if ( type != null && message != null )
            return type + ": " + message;
        return null;
    }


    @Nullable
    @Override
    protected Void createState()
    {
        return null;
    }


    @Override
    protected boolean processEvent( JSONObject eventObj, @NotNull TokenSink tokens, Object v ) throws IOException
    {
        String type = JsonPaths.require( eventObj, "type", String.class );
        // Start and keep-alive events carry no text, so they only return true.
        if ( type.equals( "message_start" ) || type.equals( "content_block_start" ) || type.equals( "ping" ) )
        {
            return true;
        }
        // The end of a content block is the only event that returns false.
        if ( type.equals( "content_block_stop" ) )
        {
            return false;
        }
        // Any other event type is handled as a text delta and must carry a delta object with a
        // text string.
        JSONObject delta = JsonPaths.require( eventObj, "delta", JSONObject.class );
        String text = JsonPaths.require( delta, "text", String.class );
        tokens.accept( text );
        return true;
    }
}
