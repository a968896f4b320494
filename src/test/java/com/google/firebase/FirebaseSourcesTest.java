/*
 * Robolectric tests of Firebase library classes. They cover the JSON data encoder with a
 * registered encoder for Visit, ExperimentManager driving an in-memory AnalyticsConnector, and
 * DefaultUserAgentPublisher built through a ComponentRuntime. Each test builds its own objects,
 * except the version registrar, which is reached through getInstance.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.abt.AbtException;
import com.google.firebase.abt.ExperimentManager;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSourcesTest {

    static class Visit {
        String outlet;
        Boolean open;
        Date at;
    }

    /**
     * Fields are added as outlet, open, at, and the expected JSON keeps that key order.
     */
    private static final ObjectEncoder<Visit> VISIT = (visit, context) -> context
            .add("outlet", visit.outlet).add("open", visit.open).add("at", visit.at);

    private static Visit visit(String outlet) {
        Visit visit = new Visit();
        visit.outlet = outlet;
        visit.open = true;
        // 86,400,000 ms is one day, plus 1,500 ms, so the assertions expect an ISO-8601 UTC time
        // one day after the epoch with .500 milliseconds.
        visit.at = new Date(86_400_000L + 1_500L);
        return visit;
    }

    @Test
    public void jsonEncoderWritesRegisteredObjectsStringsBooleansAndDates() {
        DataEncoder encoder = new JsonDataEncoderBuilder().configure(config -> config.registerEncoder(Visit.class, VISIT)).build();
        // The quote inside the outlet must come out escaped. A null outlet is written as null by
        // default and left out entirely once setIgnoreNullValues(true) is set on the second
        // builder.
        assertEquals("{\"outlet\":\"OUT\\\"1\",\"open\":true,\"at\":\"1970-01-02T00:00:01.500Z\"}", encoder.encode(visit("OUT\"1")));
        assertEquals("{\"outlet\":null,\"open\":true,\"at\":\"1970-01-02T00:00:01.500Z\"}", encoder.encode(visit(null)));
        assertEquals("{\"open\":true,\"at\":\"1970-01-02T00:00:01.500Z\"}",
                new JsonDataEncoderBuilder().registerEncoder(Visit.class, VISIT).setIgnoreNullValues(true).build().encode(visit(null)));
    }

    @Test
    public void jsonEncoderRefusesATypeWithNoEncoder() {
        // With no encoder registered for Visit, encoding fails, and the message must name the
        // class.
        EncodingException e = assertThrows(EncodingException.class, () -> new JsonDataEncoderBuilder().build().encode(new Visit()));
        assertTrue(e.getMessage().contains("FirebaseSourcesTest.Visit"));
    }

    /** An analytics connector as the caller of ExperimentManager hands in: keeps properties in a list. */
    static class Connector implements AnalyticsConnector {
        /**
         * Kept in insertion order, so names() reflects the order properties were set, and the
         * assertions compare that order.
         */
        final List<ConditionalUserProperty> properties = new ArrayList<>();
        final int max;

        Connector(int max) {
            this.max = max;
        }

        List<String> names() {
            List<String> names = new ArrayList<>();
            properties.forEach(p -> names.add(p.name));
            return names;
        }

        /**
         * Every origin gets the same limit, which the experiment test sets to two.
         */
        @Override public int getMaxUserProperties(String origin) { return max; }
        @Override public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String prefix) { return new ArrayList<>(properties); }
        @Override public void setConditionalUserProperty(ConditionalUserProperty property) { properties.add(property); }
        @Override public void clearConditionalUserProperty(String name, String event, android.os.Bundle params) { properties.removeIf(p -> p.name.equals(name)); }
        @Override public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) { return null; }
        @Override public Map<String, Object> getUserProperties(boolean internal) { return Collections.emptyMap(); }
        @Override public void logEvent(String origin, String name, android.os.Bundle params) { }
        @Override public void setUserProperty(String origin, String name, Object value) { }
    }

    private static Map<String, String> experiment(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("experimentId", id);
        map.put("variantId", "1");
        map.put("triggerEvent", "");
        map.put("experimentStartTime", "2026-01-01T00:00:00");
        map.put("triggerTimeoutMillis", "1000");
        map.put("timeToLiveMillis", "1000");
        return map;
    }

    @Test
    public void experimentsAreReplacedClearedAndKeptUnderTheLimit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Connector connector = new Connector(2);
        ExperimentManager manager = new ExperimentManager(context, () -> connector, "frc");

        // After a,b, the list b,c must clear a, keep b and add c.
        manager.updateExperiments(Arrays.asList(experiment("a"), experiment("b")));
        assertEquals(Arrays.asList("a", "b"), connector.names());
        manager.updateExperiments(Arrays.asList(experiment("b"), experiment("c")));
        assertEquals(Arrays.asList("b", "c"), connector.names());

        // x is added behind the manager's back. The assertion expects that x, absent from the new
        // list, is cleared, and that with room for only two, adding d pushes out b, the first
        // entry, leaving c,d.
        connector.properties.add(property("x"));
        manager.updateExperiments(Arrays.asList(experiment("b"), experiment("c"), experiment("d")));
        assertEquals(Arrays.asList("c", "d"), connector.names());

        // An empty list must clear everything, and a null list must throw
        // IllegalArgumentException. A supplier that returns no connector makes even an empty
        // update throw AbtException.
        manager.updateExperiments(Collections.emptyList());
        assertTrue(connector.properties.isEmpty());
        assertThrows(IllegalArgumentException.class, () -> manager.updateExperiments(null));
        assertThrows(AbtException.class, () -> new ExperimentManager(context, () -> null, "frc").updateExperiments(Collections.emptyList()));
    }

    private static ConditionalUserProperty property(String name) {
        ConditionalUserProperty property = new ConditionalUserProperty();
        property.name = name;
        return property;
    }

    @Test
    public void userAgentJoinsComponentAndGlobalLibraryVersions() {
        Context context = RuntimeEnvironment.getApplication();
        // Registered before the runtime is built, although getUserAgent reads the registrar only
        // when it is called.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("global-lib", "3.0");
        // Runnable::run makes the runtime run its work on the test thread.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(LibraryVersionComponent.libraryVersionComponent("mysag", "2.7"))
                .addComponent(LibraryVersionComponent.contextComponent("android-pkg", c -> c.getPackageName()))
                .addComponent(DefaultUserAgentPublisher.component())
                .build();
        runtime.initializeAllComponentsForTests();
        String userAgent = runtime.get(UserAgentPublisher.class).getUserAgent();
        // Compared as sets because the order of the component versions within the string is not
        // fixed. endsWith then checks that the global version comes last, after one space.
        assertEquals(new HashSet<>(Arrays.asList("mysag/2.7", "android-pkg/com.tallelix.dions.mysag2021", "global-lib/3.0")),
                new HashSet<>(Arrays.asList(userAgent.split(" "))));
        assertTrue(userAgent.endsWith(" global-lib/3.0"));
    }
}
