package com.selvetix.owlUSB.VIEW;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvetix.owlUSB.MODEL.TestDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

public class Interface_BuilderTest {

	@Test
	public void SettingsSavedOnTheConfigurationScreenReachTheSettingsTable() throws Exception {
		TestDatabase.start(true);
		Platform.setImplicitExit(false);
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {}

		CompletableFuture<List<String>> Shown = new CompletableFuture<List<String>>();
		Platform.runLater(() -> {
			Stage S = new Stage();
			S.setScene(Interface_Builder.CreateScene(S, "Conf"));
			S.show();
			List<TextField> Fields = new ArrayList<TextField>();
			for(Node N : S.getScene().getRoot().lookupAll(".text-field"))    Fields.add((TextField) N);
			ComboBox<?> Currency = (ComboBox<?>) S.getScene().getRoot().lookup(".combo-box");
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

		assertEquals(List.of("230", "1.00", "0.46", "GBP"), Shown.get());
		TestDatabase.await(() -> TestDatabase.query("SELECT Value FROM Settings WHERE SettingName = 'Voltage'").equals(List.of("240")));
		assertEquals(List.of("Voltage:240", "Power_Factor:0.95", "GHG_Factor:0.5", "GraphScale:false", "TariffRate:0.125", "CurrencyCode:EUR"),
				TestDatabase.query("SELECT SettingName || ':' || Value FROM Settings"));

		Platform.runLater(() -> {
			for(Window W : new ArrayList<Window>(Window.getWindows()))    W.hide();
		});
	}

}
