/*
 * Stand-in for the sensor maker's native client library (libamjni), which can't be had here.
 * It holds only the calls that com.velronex.amjni.VelronexMobile declares. Each call logs its name
 * and arguments through com.velronex.amjni.Logger.log and returns the status that the system
 * property "amjni.status" gives (0 when it is unset), so that a run can ask for any status.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jint requested_status(JNIEnv *env)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, "amjni.status"));
	jint status = 0;
	if (value != NULL) {
		const char *text = (*env)->GetStringUTFChars(env, value, NULL);
		status = atoi(text);
		(*env)->ReleaseStringUTFChars(env, value, text);
	}
	return status;
}

/* Logs "name(argc, argv...)", or "name()" for a call without arguments, and returns the status. */
static jint call(JNIEnv *env, const char *name, jint argc, jobjectArray argv, int hasArgs)
{
	char line[1024];
	size_t used = (size_t) snprintf(line, sizeof line, "%s(", name);
	if (hasArgs) {
		used += (size_t) snprintf(line + used, sizeof line - used, "%d", (int) argc);
		jsize count = argv == NULL ? 0 : (*env)->GetArrayLength(env, argv);
		for (jsize i = 0; i < count && used < sizeof line; i++) {
			jstring arg = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
			const char *text = arg == NULL ? NULL : (*env)->GetStringUTFChars(env, arg, NULL);
			used += (size_t) snprintf(line + used, sizeof line - used, ", %s", text == NULL ? "null" : text);
			if (text != NULL)
				(*env)->ReleaseStringUTFChars(env, arg, text);
		}
	}
	if (used < sizeof line)
		snprintf(line + used, sizeof line - used, ")");

	jclass logger = (*env)->FindClass(env, "com/velronex/amjni/Logger");
	jmethodID log = (*env)->GetStaticMethodID(env, logger, "log",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, logger, log, (*env)->NewStringUTF(env, "i"),
			(*env)->NewStringUTF(env, "am2client"), (*env)->NewStringUTF(env, line));
	return requested_status(env);
}

#define NO_ARGS(method, name) \
	JNIEXPORT jint JNICALL Java_com_velronex_amjni_VelronexMobile_##method(JNIEnv *env, jobject self) \
	{ return call(env, name, 0, NULL, 0); }
#define WITH_ARGS(method, name) \
	JNIEXPORT jint JNICALL Java_com_velronex_amjni_VelronexMobile_##method(JNIEnv *env, jobject self, \
			jint argc, jobjectArray argv) \
	{ return call(env, name, argc, argv, 1); }

NO_ARGS(AMApplication_1LAP_1Enroll, "AMApplication_LAP_Enroll")
NO_ARGS(AMApplication_1LAP_1Verify, "AMApplication_LAP_Verify")
NO_ARGS(AMApplication_1DatabaseAdministration, "AMApplication_DatabaseAdministration")
NO_ARGS(AMApplication_1Database_1FactoryReset, "AMApplication_Database_FactoryReset")
NO_ARGS(AMApplication_1NavControlPanel, "AMApplication_NavControlPanel")
WITH_ARGS(AMApplication_1SensorTest, "AMApplication_SensorTest")
WITH_ARGS(AMApplication_1DriverTest, "AMApplication_DriverTest")
