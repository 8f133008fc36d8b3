// Runs example/run's STEPS.json: launches the app under Robolectric and plays the host's part.
package example;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintSpooler.class)
public class ExampleMain {
    @Test
    public void run() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("example.steps"))), StandardCharsets.UTF_8);
        JsonArray steps = JsonParser.parseString(text).getAsJsonArray();
        String action = null;
        String data = null;
        // Only a first step holding "launch" sets the starting intent's action and data. Otherwise
        // both stay null and Host.launch builds a launcher intent. The full text still goes to
        // run, which skips the launch step.
        if (steps.size() > 0 && steps.get(0).getAsJsonObject().has("launch")) {
            JsonObject launch = steps.get(0).getAsJsonObject().getAsJsonObject("launch");
            action = launch.has("action") ? launch.get("action").getAsString() : null;
            data = launch.has("data") ? launch.get("data").getAsString() : null;
        }
        Host.launch(action, data).run(text);
    }
}
