/*
 * Static appointment helpers that time their runs with LoggingWithTime: createAppointment
 * serializes an appointment with Jackson's ObjectMapper, and getAllAppointments logs its duration
 * and returns null.
 */
package com.briravan.foodcart.connections;

import com.briravan.foodcart.dto.Appointment;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class AppointmentConnections {
	private static final String TAG = "APPNTMNT_CONNECTIONS";

	/**
	 * Serializes the given appointment and logs the run duration; always
	 * returns null.
	 **/
	public static String createAppointment(Appointment appointment,
			String user_id, String store_id) {
		long startTime = LoggingWithTime.startTime();
		String str_appointment = null;
		/**Appointment Object to String parsing **/
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			str_appointment = objectMapper.writeValueAsString(appointment);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The duration is logged only when serialization succeeded, because an IOException leaves
		// str_appointment null and skips the log.
		if(str_appointment != null) {
			LoggingWithTime.getRunDurnation(TAG, "createAppointment",
					startTime);
		}
		return null;

	}

	public static List<Appointment> getAllAppointments(
			String user_id, int page, int size) {
		long startTime = LoggingWithTime.startTime();

		LoggingWithTime.getRunDurnation(TAG, "getAllAppointments",
				startTime);
		return null;

	}

}
