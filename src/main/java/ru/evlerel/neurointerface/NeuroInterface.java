/*
 * Acts as an Arduino IDE tool: init copies the editor locale into the shared Context and marks it
 * as running inside Arduino, then run shows one form kept in a static field.
 */
package ru.evlerel.neurointerface;

import processing.app.Editor;
import processing.app.tools.Tool;

import ru.evlerel.neurointerface.core.Context;

/**
 * @description класс ru.evlerel.neurointerface.NeuroInterface - обработчик команд верхнего меню
 */
public class NeuroInterface implements Tool {
	
	private static NeuroInterfaceForm form;
    private Context context;
    @Override
    public void init(Editor editor) {
        context = Context.getContext();
        context.setLocale(editor.getLocale());
        context.setInArduino(true);
    }
	@Override
	public void run() {
		try {
			if (form == null)
				form = new NeuroInterfaceForm();
			form.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	    
	}

	@Override
	public String getMenuTitle() {
		// Depends on init having run first, since context is only set there.
		return context.getResourceBundle().getString("app.title");
	}
}
