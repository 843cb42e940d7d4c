/*
 * Converts between JSON text and model objects through one shared, statically configured Jackson
 * mapper. Most reads unwrap a PacketWrapper envelope: the body is parsed as PacketWrapper of the
 * requested type, a non-null error part is logged and rethrown as IOException, and otherwise the
 * response part is returned. toPacketJson builds the same envelope for outgoing data.
 * wrapperJavaType and wrapperJavaTypeOf supply the parameterized envelope types, which
 * SearchItemConverter also uses.
 */
package com.evneza.app.agakat2.utils.net;

import android.location.Location;

import com.evneza.app.agakat2.data.model.ErrorWrapper;
import com.evneza.app.agakat2.data.model.GcmAgakatEvent;
import com.evneza.app.agakat2.data.model.PacketWrapper;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.ProfileWrap;
import com.evneza.app.agakat2.data.model.v3.SearchItem;
import com.evneza.app.dsglib.Log;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.std.StdDelegatingDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

public class PacketReader {

    /**
     * Assigned before the static block so it is ready when that block constructs
     * SearchItemConverter, whose static types call wrapperJavaType while this class is still
     * initializing.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    static {
        // JSON fields with no matching model property are skipped instead of failing the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        SimpleModule stringModule = new SimpleModule();
        // A JSON null in any String field becomes "" instead of null, through
        // NullStringDeserializer.getNullValue.
        stringModule.addDeserializer(String.class, new NullStringDeserializer());
        // SearchItem is read as a tree first and handed to SearchItemConverter, which picks the
        // concrete subtype from its type field.
        stringModule.addDeserializer(SearchItem.class,
                new StdDelegatingDeserializer<>(new SearchItemConverter()));
        stringModule.addDeserializer(Location.class, new LocationDeserializer());
        stringModule.addSerializer(Location.class, new LocationSerializer());
        mapper.registerModule(stringModule);
    }

    public static <ResponseType> ResponseType readPlain(String packet, Class<ResponseType> dataType) throws IOException {
        // Expects dataType at the top level, with no PacketWrapper envelope.
        byte[] bytes = packet.getBytes("UTF-8");
        ResponseType response = mapper.readValue(bytes, dataType);
        return response;
    }

    public static <ResponseType> ResponseType readResponse(String packet, Class<ResponseType> dataType) throws IOException {
        byte[] bytes = packet.getBytes("UTF-8");
        // Builds PacketWrapper<dataType>, e.g. PacketWrapper<Foo> for Foo.class, so the response
        // part is read as Foo rather than a generic map.
        JavaType type = wrapperJavaType(PacketWrapper.class, dataType);
        PacketWrapper<ResponseType> response = mapper.readValue(bytes, type);
        // The error part wins even when a response is also present; with no error the response is
        // returned as-is, possibly null.
        if (response.getError() != null) {
            Log.error("AgakatApp", "Server responded with error: " + response.getError().toString());
            throw new IOException(response.getError().toString());
        } else {
            return response.getResponse();
        }
    }

    /**
     * Same flow as readResponse, but takes a JavaType so the response can itself be generic, such
     * as a list of models.
     */
    public static <ResponseType> ResponseType readResponseFromString(String packet, JavaType dataType) throws IOException {
        return readResponseFromBytes(packet.getBytes("UTF-8"), dataType);
    }

    public static <ResponseType> ResponseType readResponseFromBytes(byte[] data, JavaType dataType) throws IOException {
        JavaType type = wrapperJavaTypeOf(PacketWrapper.class, dataType);
        PacketWrapper<ResponseType> response = mapper.readValue(data, type);
        if (response.getError() != null) {
            Log.error("AgakatApp", "Server responded with error: " + response.getError().toString());
            throw new IOException(response.getError().toString());
        } else {
            return response.getResponse();
        }
    }

    /**
     * On serialization failure this logs and returns "" instead of throwing, so callers see an
     * empty string as the failure signal.
     */
    public static String toPacketJson(Object data) {
        String requestString;
        try {
            PacketWrapper<Object> request = new PacketWrapper<>();
            request.setResponse(data);
            requestString = mapper.writeValueAsString(request);
        } catch (JsonProcessingException e) {
            Log.errorWithStack("AgakatApp", "Failed to serialize object", e);
            requestString = "";
        }
        return requestString;
    }

    /**
     * Null input gives null; otherwise the body is read as PacketWrapper<Boolean> only to reach
     * its error part, which is null when the server sent none.
     */
    public static ErrorWrapper readError(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        PacketWrapper<Boolean> response = mapper.readValue(data, new TypeReference<PacketWrapper<Boolean>>() { });
        return response.getError();
    }

    public static GcmAgakatEvent parseGcmEvent(String messageString) {
        GcmAgakatEvent message = null;
        try {
            message = mapper.readValue(messageString, GcmAgakatEvent.class);
        } catch (IOException e) {
            Log.error("AgakatApp", "Failed to parse GCM message: " + e.getMessage());
        }
        return message;
    }

    public static JavaType wrapperJavaType(Class<?> mainClass, Class<?> dataClass) {
        // Both the raw class and the class whose parameter is bound are mainClass, so this yields
        // mainClass<dataClass>.
        return mapper.getTypeFactory().constructParametrizedType(mainClass, mainClass, dataClass);
    }

    public static JavaType wrapperJavaTypeOf(Class<?> mainClass, JavaType dataType) {
        return mapper.getTypeFactory().constructParametrizedType(mainClass, mainClass, dataType);
    }

    public static <ResponseType> ResponseType readDirect(String packet, Class<ResponseType> dataType) throws IOException {
        return mapper.readValue(packet, dataType);
    }

    public static ExtendedAuthor readAuthUser(byte[] data) throws IOException {
        // Returns the author info from the ProfileWrap response; unlike readResponse, the error
        // part is not consulted.
        JavaType type = wrapperJavaType(PacketWrapper.class, ProfileWrap.class);
        PacketWrapper<ProfileWrap> response = mapper.readValue(data, type);
        return response.getResponse().getAuthUserInfo();
    }

    /**
     * Replaces default String reading in each mapper that registers it: the current token's text
     * is returned, and JSON null maps to "".
     */
    public static class NullStringDeserializer extends JsonDeserializer {
        @Override
        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            return p.getText();
        }

        @Override
        public Object getNullValue() {
            return "";
        }
    }
}
