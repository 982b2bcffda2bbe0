/*
 * Tests send one checkNewVersion call through the Retrofit client the app configured, against a
 * MockWebServer, and catch what Network.NetworkCallBack posts on EventBus. An accepted answer
 * arrives as a CheckUpdateVo, and anything else arrives as an ErrorVo. Each request carries a
 * transaction from the shared Transactions, and isMyTransaction later matches the posted object to
 * it. The error cases cover a refused answer (the server's res_code and message), an HTTP error
 * (10001), and a transport failure or rejected certificate (10000).
 */
package com.dortevex.base;

import static com.dortevex.ota.OtaTestSupport.*;
import static org.junit.Assert.*;

import com.dortevex.base.network.Network;
import com.dortevex.base.ui.Transactions;
import com.dortevex.base.vo.BaseVo;
import com.dortevex.base.vo.ErrorVo;
import com.dortevex.ota.logic.IOtaNetwork;
import com.dortevex.ota.model.CheckUpdateRequest;
import com.dortevex.ota.model.CheckUpdateResponse;
import com.dortevex.ota.vo.CheckUpdateVo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network layer that the app set up with initRetrofit, and Transactions. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Filled on the main thread by the two subscribers; check waits until it is non-empty, and
     * tests read entry 0.
     */
    private final List<Object> posted = new ArrayList<>();
    /**
     * One instance creates the transactions and later checks them, because isMyTransaction
     * recognises only transactions it created.
     */
    private final Transactions transactions = new Transactions();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        freshStart();
        server = server();
        // Registration comes before any request, so the posted object cannot be missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Both subscribers run in MAIN mode, so posted is only touched on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVo(CheckUpdateVo vo) {
        posted.add(vo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorVo vo) {
        posted.add(vo);
    }

    private String check() throws InterruptedException {
        // A new transaction for each call; the request keeps it so the callback can stamp it onto
        // the object it posts.
        CheckUpdateRequest request = new CheckUpdateRequest(transactions.createTransaction());
        request.setRom_name("NBUI_M1");
        // The callback takes the request, for its transaction, and an empty CheckUpdateVo that is
        // posted on success.
        Network.getRetrofit().create(IOtaNetwork.class).checkNewVersion(request)
                .enqueue(new Network.NetworkCallBack<>(request, new CheckUpdateVo()));
        waitFor(() -> !posted.isEmpty());
        // Returned so tests can compare it with the transaction carried by the posted object.
        return request.transaction;
    }

    private ErrorVo error() {
        return (ErrorVo) posted.get(0);
    }

    @Test
    public void anAnswerIsPostedAsItsVoWithItsTransaction() throws Exception {
        server.enqueue(new MockResponse().setBody(answer(206, false, "http://127.0.0.1/p", new byte[1])));
        String transaction = check();
        CheckUpdateVo vo = (CheckUpdateVo) posted.get(0);
        assertEquals(transaction, vo.transaction());
        assertEquals(206, ((CheckUpdateResponse) vo.response).rom_version);

        // A match uses up the transaction, so the same object is rejected on a second call; a new
        // BaseVo passes.
        assertTrue(transactions.isMyTransaction(vo));
        assertFalse(transactions.isMyTransaction(vo));
        assertTrue(transactions.isMyTransaction(new BaseVo()));
    }

    @Test
    public void aRefusedAnswerIsPostedAsErrorVoWithItsCodeAndMessage() throws Exception {
        // A res_code of 0 marks a refusal, and its message is passed through unchanged.
        server.enqueue(new MockResponse().setBody("{\"res_code\":0,\"message\":\"unknown rom\"}"));
        String transaction = check();
        assertEquals(0, error().code);
        assertEquals("unknown rom", error().message);
        // event_class_name names the object type the call would have produced, which tells
        // subscribers which request failed.
        assertEquals(CheckUpdateVo.class.getName(), error().event_class_name);
        assertEquals(transaction, error().transaction);
        // A different Transactions does not own this transaction, while the one that created it
        // does.
        assertFalse(new Transactions().isMyTransaction(error()));
        assertTrue(transactions.isMyTransaction(error()));
    }

    @Test
    public void anHttpErrorIs10001() throws Exception {
        // An HTTP 500 status is reported as code 10001.
        server.enqueue(new MockResponse().setResponseCode(500));
        check();
        assertEquals(10001, error().code);
    }

    @Test
    public void aNetworkFailureIs10000() throws Exception {
        // Shutting the server before the call makes the connection fail, which is reported as
        // 10000.
        server.shutdown();
        check();
        assertEquals(10000, error().code);
    }

    @Test
    public void anUntrustedServerCertificateIsANetworkFailure() throws Exception {
        HeldCertificate selfSigned = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        MockWebServer https = new MockWebServer();
        // Serves HTTPS with a self-signed certificate for localhost.
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(selfSigned).build().sslSocketFactory(), false);
        https.enqueue(new MockResponse().setBody(answer(206, false, "https://localhost/p", new byte[1])));
        // Rebuilds the shared Retrofit client for the HTTPS address; the rejected handshake
        // arrives as a network failure with code 10000.
        Network.initRetrofit(https.url("/").toString(), true, null, Constants.NETWORK_TIMEOUT_SECS);
        check();
        https.shutdown();
        assertEquals(10000, error().code);
    }
}
