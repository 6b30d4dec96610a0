/*
 * Checks both directions of the JSON line protocol. The serializer singleton writes a request as
 * one JSON object that holds its message ID under "ID" next to its own fields. A deserializer
 * built on a ClientTypeResolver reads a line's ID back into whichever registered class carries
 * that ID. For an ID that no type was registered for, it returns null.
 */
package com.bralevo.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralevo.core.client.socket.ClientTypeResolver;
import com.bralevo.core.messages.api.IMessage;
import com.bralevo.gateway.protocols.json.GsonMessageDeserializer;
import com.bralevo.gateway.protocols.json.GsonMessageSerializer;
import com.bralevo.middle.ums.message.GetIpInfoErrorResponse;
import com.bralevo.middle.ums.message.GetIpInfoRequest;
import com.bralevo.middle.ums.message.GetIpInfoResponse;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class JsonLineProtocolTest {

    @Test
    public void requestIsWrittenWithItsIdAndResponseLineIsReadIntoItsType() throws Exception {
        GetIpInfoRequest request = new GetIpInfoRequest();
        request.setCasino("hotspin88");
        // The written text is parsed back with Gson so that fields are checked by name, and the
        // order in which the serializer writes them does not matter.
        JsonObject line = new JsonParser().parse(GsonMessageSerializer.getInstance().serialize(request)).getAsJsonObject();
        assertEquals(MessagesEnum.UMSGW_GetIpInfoRequest.getId(), line.get("ID").getAsInt());
        assertEquals("hotspin88", line.get("casino").getAsString());

        ClientTypeResolver resolver = new ClientTypeResolver();
        // Only types added to the resolver can be produced, so the response class must be
        // registered before its line is read.
        resolver.addType(GetIpInfoResponse.class);
        resolver.addType(GetIpInfoErrorResponse.class);
        IMessage message = new GsonMessageDeserializer(resolver).deserialize(
                "{\"ID\":" + GetIpInfoResponse.ID + ",\"umid\":7,\"data\":{\"country\":\"GB\"}}");

        assertTrue(message instanceof GetIpInfoResponse);
        GetIpInfoResponse response = (GetIpInfoResponse) message;
        assertEquals("GB", response.getData().getCountry());
        assertEquals(7, response.getUmid());
    }

    @Test
    public void lineOfAnUnregisteredIdIsNotRead() {
        // A new resolver has no types, so this ID matches nothing and the result is null rather
        // than an exception.
        assertNull(new GsonMessageDeserializer(new ClientTypeResolver()).deserialize("{\"ID\":99999,\"data\":{}}"));
    }
}
