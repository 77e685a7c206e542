/*
 * Each test hands a fresh AppRunner.Answer to a static RestServices call. await() then runs the
 * main looper until the callback fires, and fails the test if ten seconds pass without one.
 * Assertions read the answer's value or, on failure, the server's error body. Several tests then
 * check what the call changed on the server, either through its recorded fields or through a
 * second getMyUser call. WithStubServer starts a new server and clears the app singleton before
 * each test, so every figure asserted here comes from the server's starting data.
 */
package com.telnerex.tlifeandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnerex.tlifeandroid.AppRunner.Answer;
import com.telnerex.tlifeandroid.model.Categoria;
import com.telnerex.tlifeandroid.model.Tag;
import com.telnerex.tlifeandroid.model.UpdateAvatarResponse;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.services.RestServices;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.mime.TypedFile;

/** The calls that no screen makes, and the credential rule, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RestServicesTest extends WithStubServer {

    @Test
    public void categoriesCountTheNewsOfEachTag() {
        Answer<List<Categoria>> answer = new Answer<>();
        RestServices.categorias(answer);

        List<Categoria> categorias = answer.await().value;
        assertEquals(5, categorias.size());
        // Index 3 is where the server's list puts Ciencia, so the order of the list is checked as
        // well as its contents.
        Categoria ciencia = categorias.get(3);
        assertEquals("Ciencia", ciencia.name);
        assertEquals(14, ciencia.ID);
        assertEquals(3, ciencia.count);
    }

    @Test
    public void aShareIsCountedForTheUserAndAnswersWithTheNewsTag() {
        Answer<List<Tag>> answer = new Answer<>();
        RestServices.userShare("ana", "ana1234", null, 107, "twitter", answer);

        assertEquals("Ciencia", answer.await().value.get(0).name);
        // The share is recorded as JSON holding the user's id, the post id as a string and the app
        // name. Comparing the whole text also pins the order of the keys.
        assertEquals("{\"user\":1,\"post\":\"107\",\"app\":\"twitter\"}", server.shares.get(0).toString());
        Answer<User> me = new Answer<>();
        // The points are read back through a new getMyUser call, so the expected total is that of
        // the server's stored user after the share.
        RestServices.getMyUser("ana", "ana1234", null, me);
        assertEquals(125, me.await().value.gamificacion.puntos_total);
    }

    @Test
    public void anUploadedAvatarBecomesTheUsersAvatar() throws Exception {
        File png = File.createTempFile("avatar", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff, '\r', '\n'};
        Files.write(png.toPath(), bytes);
        Answer<UpdateAvatarResponse> answer = new Answer<>();
        RestServices.updateAvatar(null, null, "fb-token-carla", new TypedFile("image/png", png), answer);

        // The answer carries a URL on the stub server. Fetching it must give back exactly the
        // bytes written to the temporary file.
        UpdateAvatarResponse response = answer.await().value;
        assertEquals("true", response.ok);
        try (InputStream in = new URL(response.url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        Answer<User> me = new Answer<>();
        RestServices.getMyUser(null, null, "fb-token-carla", me);
        assertEquals(response.url, me.await().value.avatar);
    }

    @Test
    public void aNullTokenSendsBasicCredentialsAndAnyOtherTokenTheFacebookOne() {
        Answer<User> basic = new Answer<>();
        RestServices.getMyUser("ana", "ana1234", null, basic);
        assertEquals("Ana", basic.await().value.first_name);
        // The profile fetched with basic credentials comes without an e-mail; getUserConMail,
        // given the user's id, does return it.
        assertNull(basic.value.email);

        Answer<User> facebook = new Answer<>();
        RestServices.getMyUser(null, null, "fb-token-carla", facebook);
        assertEquals("Carla", facebook.await().value.first_name);

        Answer<User> emptyToken = new Answer<>();
        // Only a null token selects basic credentials. An empty string is still sent as a Facebook
        // token, even with a username and password present, and the server rejects it.
        RestServices.getMyUser("ana", "ana1234", "", emptyToken);
        assertTrue(emptyToken.await().errorBody().contains("invalid_token"));

        Answer<User> wrongPassword = new Answer<>();
        RestServices.getMyUser("ana", "secreto", null, wrongPassword);
        assertTrue(wrongPassword.await().errorBody().contains("incorrect_password"));

        Answer<User> withMail = new Answer<>();
        RestServices.getUserConMail("ana", "ana1234", 1, withMail);
        assertEquals("ana@correo.test", withMail.await().value.email);
    }
}
