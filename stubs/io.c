/*
 * Stand-in for the native library "io" behind com.pt.io.iolinux (the cash drawer's I/O port).
 * There is no drawer here: the port table lives in memory, opencash(n) springs drawer n open by
 * creating cashdrawer<n>.open in the working directory, and cashstatus(n) is 1 while that file
 * exists. Removing the file is pushing the drawer shut.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

static int ports[65536];

static void drawer_file(int n, char *name, size_t size)
{
	snprintf(name, size, "cashdrawer%d.open", n);
}

JNIEXPORT jint JNICALL Java_com_pt_io_iolinux_open_1io(JNIEnv *env, jobject self)
{
	return 1;
}

JNIEXPORT jint JNICALL Java_com_pt_io_iolinux_close_1io(JNIEnv *env, jobject self)
{
	return 1;
}

JNIEXPORT jint JNICALL Java_com_pt_io_iolinux_out_1io(JNIEnv *env, jobject self, jint port, jint mask, jint value)
{
	port &= 0xffff;
	ports[port] = (ports[port] & ~mask) | (value & mask);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_pt_io_iolinux_in_1io(JNIEnv *env, jobject self, jint port, jint mask)
{
	return ports[port & 0xffff] & mask;
}

JNIEXPORT jint JNICALL Java_com_pt_io_iolinux_opencash(JNIEnv *env, jobject self, jint n)
{
	char name[64];
	FILE *f;

	drawer_file(n, name, sizeof name);
	f = fopen(name, "w");
	if (f == NULL)
		return 0;
	fclose(f);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_pt_io_iolinux_cashstatus(JNIEnv *env, jobject self, jint n)
{
	char name[64];

	drawer_file(n, name, sizeof name);
	return access(name, F_OK) == 0 ? 1 : 0;
}
