/*
 * Drives the JavaFX screens on the FX thread. The configuration screen shows the default settings
 * and saves edited ones through the SQL thread to the Settings table. A HistData message leaves
 * the live screen with no bar chart. Interface_Builder_OLD's configuration screen queues the
 * tariff it shows. Each test ends its FX work before asserting, through CompletableFuture.
 */
package com.selvetix.owlUSB.VIEW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.MODEL.TestDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import scrapbook.Interface_Builder_OLD;

public class Interface_BuilderTest {

	@BeforeAll
	public static void StartJavaFX() {
		// Implicit exit is off, so hiding every window at the end of a test does not stop the FX
		// runtime for the next.
		Platform.setImplicitExit(false);
		try {
			// startup throws IllegalStateException when the runtime is already running, as in a
			// later test class, and that is ignored.
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {}
	}

	@Test
	public void SettingsSavedOnTheConfigurationScreenReachTheSettingsTable() throws Exception {
		TestDatabase.start(true);

		CompletableFuture<List<String>> Shown = new CompletableFuture<List<String>>();
		Platform.runLater(() -> {
			Stage S = new Stage();
			// After the first window, CreateScene gives the stage's scene a new root.
			S.setScene(new Scene(new Group()));
			S.setScene(Interface_Builder.CreateScene(S, "Conf"));
			S.show();
			List<TextField> Fields = new ArrayList<TextField>();
			for(Node N : S.getScene().getRoot().lookupAll(".text-field"))    Fields.add((TextField) N);
			ComboBox<?> Currency = (ComboBox<?>) S.getScene().getRoot().lookup(".combo-box");
			// The shown values are taken before editing, so the assertion below sees the defaults:
			// voltage, power factor to two decimals, GHG factor and currency.
			Shown.complete(List.of(Fields.get(0).getText(), Fields.get(1).getText(), Fields.get(2).getText(), (String) Currency.getValue()));

			Fields.get(0).setText("240");
			Fields.get(1).setText("0.95");
			Fields.get(2).setText("0.5");
			((ComboBox<String>) Currency).setValue("EUR");
			for(Node N : S.getScene().getRoot().lookupAll(".button")) {
				// The "Settings Saved." alert waits here until the test closes it.
				if(((Button) N).getText().equals("Save Settings"))    ((Button) N).fire();
			}
		});

		// Shown.get blocks until the FX task has read the fields.
		assertEquals(List.of("230", "1.00", "0.46", "GBP"), Shown.get());
		// Saving reaches the table through the SQL thread, so the test polls until Voltage
		// changes.
		TestDatabase.await(() -> TestDatabase.query("SELECT Value FROM Settings WHERE SettingName = 'Voltage'").equals(List.of("240")));
		// TariffRate and GraphScale keep their defaults; only the three fields and the currency
		// were edited.
		assertEquals(List.of("Voltage:240", "Power_Factor:0.95", "GHG_Factor:0.5", "GraphScale:false", "TariffRate:0.125", "CurrencyCode:EUR"),
				TestDatabase.query("SELECT SettingName || ':' || Value FROM Settings"));

		Platform.runLater(() -> {
			// The window list is copied first, since hiding a window removes it from getWindows
			// during the loop.
			for(Window W : new ArrayList<Window>(Window.getWindows()))    W.hide();
		});
	}

	@Test
	public void AChartResultLeavesTheLiveReadingsInPlace() throws Exception {
		// With a queue that nothing drains, no SQL thread answers during this test.
		TestDatabase.stop();

		Node Chart = CompletableFuture.supplyAsync(() -> {
			Stage S = new Stage();
			S.setScene(new Scene(new Group()));
			S.setScene(Interface_Builder.CreateScene(S, "Live"));
			S.show();
			// The message goes straight to a new Interface_Builder rather than through SendMsg.
			new Interface_Builder().RcvMessage("HistData");
			return S;
		}, Platform::runLater).thenApplyAsync(S -> S.getScene().getRoot().lookup(".bar-chart"), Platform::runLater).get();

		// No bar chart in the scene means the live view was not replaced by a chart.
		assertNull(Chart);
	}

	@Test
	public void TheOlderConfigurationScreenSavesTheTariffItShows() throws Exception {
		TestDatabase.stop();
		// The tariff is set because the assertion expects 0.125 in the queued INSERT.
		CommonData.TariffRate = 0.125F;

		CompletableFuture.runAsync(() -> {
			Stage S = new Stage();
			S.setScene(Interface_Builder_OLD.CreateScene(S));
			S.setScene(Interface_Builder_OLD.CreateScene(S, "Live"));
			S.setScene(Interface_Builder_OLD.CreateScene(S, "Conf"));
			for(Node N : S.getScene().getRoot().lookupAll(".button")) {
				if(((Button) N).getText().equals("Save Settings"))    ((Button) N).fire();
			}
		}, Platform::runLater).get();

		// With the SQL thread stopped, the INSERT stays in the queue for the test to find.
		assertTrue(CommonData.SQLQueue.contains("INSERT INTO Settings (SettingName,Value) VALUES ('TariffRate',0.125);"), CommonData.SQLQueue.toString());
	}

}
