/*
 * Runs a training program create or update off the caller's thread, then posts a Message whose
 * what field is the action id to the supplied Handler. The constructor captures the handler,
 * action id and request Bundle, and builds a service from the Context. run reads the shared
 * request fields once, then dispatches on the action id.
 */
package au.com.ixmelix.android.triathlon.free.activity.thread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.domain.StartEndEnum;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;

import java.util.Date;

public final class TrainingProgramActivityProgressThread extends Thread {

	private Handler handler;

	private int actionId;

	private Bundle bundle;

	private TrainingProgramService service;

	public TrainingProgramActivityProgressThread(Handler handler, int actionId, Bundle bundle, Context context) {
		this.handler = handler;
		this.actionId = actionId;
		this.bundle = bundle;
		this.service = new TrainingProgramService(context);
	}
	/**
	 * The message is sent only after the service call returns, so the handler can treat its
	 * arrival as completion. An action id that matches neither case still sends it.
	 */
	@Override
	public void run() {

		Message message = new Message();
		message.what = actionId;

		// These are read before the switch because both cases pass the same four values to the
		// service.
		StartEndEnum startEnd = (StartEndEnum) bundle.getSerializable("startEnd");
		Date referenceDate = (Date) bundle.getSerializable("referenceDate");
		String name = bundle.getString("name");
		Event event = (Event) bundle.getSerializable("event");

		switch(actionId) {
		// create a training program from a template
		case Constants.CREATE_TRAINING_PLAN:
			long trainingProgramTemplateId = bundle.getLong("trainingProgramTemplateId");
			service.createWithTransaction(trainingProgramTemplateId, startEnd, referenceDate, name, event);
			break;
		// update an existing training program
		case Constants.UPDATE_TRAINING_PLAN:
			long trainingProgramId = bundle.getLong("trainingProgramId");
			service.updateWithTransaction(trainingProgramId, startEnd, referenceDate, name, event);
			break;
		default:
			break;
		}

		// Send message with a response indicating that work is finished
		bundle.putBoolean("requestProcessed", Boolean.valueOf(true));

		handler.sendMessage(message);

	}
}
