/*
 * Turns a JSON tree into the concrete SearchItem named by its type field, for the
 * StdDelegatingDeserializer that PacketReader registers. Each known type maps to SearchItem
 * parameterized with one model class, built once as a static JavaType, and the tree is re-read
 * into that type with a private mapper.
 */
package com.evneza.app.agakat2.utils.net;

import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.SearchItem;
import com.evneza.app.dsglib.Log;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.util.StdConverter;

import java.io.IOException;

public class SearchItemConverter extends StdConverter<JsonNode, SearchItem> {

    private static final JavaType photoType = PacketReader.wrapperJavaType(SearchItem.class, Photowrite.class);
    private static final JavaType phototrekType = PacketReader.wrapperJavaType(SearchItem.class, Phototrek.class);
    private static final JavaType authorType = PacketReader.wrapperJavaType(SearchItem.class, Author.class);
    private static final JavaType placeType = PacketReader.wrapperJavaType(SearchItem.class, Place.class);

    /**
     * Kept apart from PacketReader's mapper, which has this converter registered for SearchItem;
     * this one only ignores unknown fields and turns null strings into "".
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public SearchItem convert(JsonNode value) {
        return convertNode(value);
    }

    public SearchItemConverter() {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SimpleModule stringModule = new SimpleModule();
        stringModule.addDeserializer(String.class, new PacketReader.NullStringDeserializer());
        mapper.registerModule(stringModule);
    }

    private SearchItem convertNode(JsonNode node) {
        SearchItem item;
        // path never returns null: a missing type field gives a missing node whose text is "",
        // which falls to the default branch.
        String itemType = node.path("type").asText();
        try {
            switch (itemType) {
                case "photo":
                    item = mapper.readValue(mapper.treeAsTokens(node), photoType);
                    break;
                case "phototrek":
                    item = mapper.readValue(mapper.treeAsTokens(node), phototrekType);
                    break;
                case "user":
                    item = mapper.readValue(mapper.treeAsTokens(node), authorType);
                    break;
                // place and place_user both read as SearchItem<Place>.
                case "place":
                case "place_user":
                    item = mapper.readValue(mapper.treeAsTokens(node), placeType);
                    break;
                // Unknown types are logged and yield null instead of failing the whole read.
                default:
                    Log.debug("AgakatApp", "Unknown SearchItem type: " + itemType);
                    item = null;
                    break;
            }
        } catch (IOException e) {
            // Read failures are rethrown unchecked because convert cannot declare IOException.
            throw new IllegalArgumentException("Failed processing SearchItem: ", e);
        }
        return item;
    }
}
