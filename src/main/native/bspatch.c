/*
 * The JNI library "native" of com.sohu.gamecenter.patch.FileUtil: patch(oldPath, newPath,
 * patchPath) builds the new APK from the installed one and a bsdiff patch.
 *
 * Patch format (bsdiff 4, "BSDIFF40"):
 *   0   8  "BSDIFF40"
 *   8   8  length of the bzip2 control block
 *   16  8  length of the bzip2 diff block
 *   24  8  size of the new file
 *   32  ?  control block, then diff block, then extra block, each compressed with bzip2.
 * The control block is a list of triples (x, y, z): add x bytes of the diff block to x bytes of
 * the old file, copy y bytes of the extra block, then move the old file's position by z.
 * Numbers are 8 bytes, little endian, with the sign in the top bit of the last byte.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>

/* Results: 0 on success, a negative value for each kind of failure. */
#define PATCH_OK              0
#define PATCH_ERR_ARGS       -1
#define PATCH_ERR_OPEN_PATCH -2
#define PATCH_ERR_CORRUPT    -3
#define PATCH_ERR_OPEN_OLD   -4
#define PATCH_ERR_MEMORY     -5
#define PATCH_ERR_WRITE_NEW  -6

static off_t offtin(const unsigned char *buf)
{
    off_t y = buf[7] & 0x7F;
    int i;
    for (i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    if (buf[7] & 0x80) {
        y = -y;
    }
    return y;
}

/* Opens the patch file again at offset and starts a bzip2 stream there. */
static BZFILE *open_block(const char *patch_path, off_t offset, FILE **file)
{
    int bzerr;
    BZFILE *bz;

    *file = fopen(patch_path, "rb");
    if (*file == NULL) {
        return NULL;
    }
    if (fseeko(*file, offset, SEEK_SET) != 0) {
        fclose(*file);
        *file = NULL;
        return NULL;
    }
    bz = BZ2_bzReadOpen(&bzerr, *file, 0, 0, NULL, 0);
    if (bz == NULL || bzerr != BZ_OK) {
        fclose(*file);
        *file = NULL;
        return NULL;
    }
    return bz;
}

static void close_block(BZFILE *bz, FILE *file)
{
    int bzerr;
    if (bz != NULL) {
        BZ2_bzReadClose(&bzerr, bz);
    }
    if (file != NULL) {
        fclose(file);
    }
}

/* Reads exactly len bytes from the stream; 0 on success. */
static int read_block(BZFILE *bz, unsigned char *buf, off_t len)
{
    int bzerr;
    while (len > 0) {
        int chunk = len > 0x40000000 ? 0x40000000 : (int) len;
        int n = BZ2_bzRead(&bzerr, bz, buf, chunk);
        if ((bzerr != BZ_OK && bzerr != BZ_STREAM_END) || n <= 0) {
            return -1;
        }
        buf += n;
        len -= n;
        if (bzerr == BZ_STREAM_END && len > 0) {
            return -1;
        }
    }
    return 0;
}

static unsigned char *read_file(const char *path, off_t *size)
{
    FILE *f = fopen(path, "rb");
    unsigned char *buf;
    off_t length;

    if (f == NULL) {
        return NULL;
    }
    if (fseeko(f, 0, SEEK_END) != 0 || (length = ftello(f)) < 0 || fseeko(f, 0, SEEK_SET) != 0) {
        fclose(f);
        return NULL;
    }
    buf = malloc(length + 1);
    if (buf == NULL || (length > 0 && fread(buf, 1, length, f) != (size_t) length)) {
        free(buf);
        fclose(f);
        return NULL;
    }
    fclose(f);
    *size = length;
    return buf;
}

static int apply_patch(const char *old_path, const char *new_path, const char *patch_path)
{
    unsigned char header[32], buf[8];
    off_t ctrl_len, data_len, new_size, old_size = 0;
    off_t old_pos = 0, new_pos = 0, ctrl[3], i;
    unsigned char *old_buf = NULL, *new_buf = NULL;
    size_t written;
    FILE *f, *cf = NULL, *df = NULL, *ef = NULL;
    BZFILE *cbz = NULL, *dbz = NULL, *ebz = NULL;
    int result = PATCH_ERR_CORRUPT;

    f = fopen(patch_path, "rb");
    if (f == NULL) {
        return PATCH_ERR_OPEN_PATCH;
    }
    if (fread(header, 1, 32, f) != 32) {
        fclose(f);
        return PATCH_ERR_CORRUPT;
    }
    fclose(f);
    if (memcmp(header, "BSDIFF40", 8) != 0) {
        return PATCH_ERR_CORRUPT;
    }
    ctrl_len = offtin(header + 8);
    data_len = offtin(header + 16);
    new_size = offtin(header + 24);
    if (ctrl_len < 0 || data_len < 0 || new_size < 0) {
        return PATCH_ERR_CORRUPT;
    }

    cbz = open_block(patch_path, 32, &cf);
    dbz = open_block(patch_path, 32 + ctrl_len, &df);
    ebz = open_block(patch_path, 32 + ctrl_len + data_len, &ef);
    if (cbz == NULL || dbz == NULL || ebz == NULL) {
        result = PATCH_ERR_OPEN_PATCH;
        goto done;
    }

    old_buf = read_file(old_path, &old_size);
    if (old_buf == NULL) {
        result = PATCH_ERR_OPEN_OLD;
        goto done;
    }
    new_buf = malloc(new_size + 1);
    if (new_buf == NULL) {
        result = PATCH_ERR_MEMORY;
        goto done;
    }

    while (new_pos < new_size) {
        for (i = 0; i < 3; i++) {
            if (read_block(cbz, buf, 8) != 0) {
                goto done;
            }
            ctrl[i] = offtin(buf);
        }
        if (ctrl[0] < 0 || ctrl[1] < 0 || new_pos + ctrl[0] > new_size) {
            goto done;
        }
        /* Diff bytes are added to the old file's bytes at the same position. */
        if (read_block(dbz, new_buf + new_pos, ctrl[0]) != 0) {
            goto done;
        }
        for (i = 0; i < ctrl[0]; i++) {
            if (old_pos + i >= 0 && old_pos + i < old_size) {
                new_buf[new_pos + i] += old_buf[old_pos + i];
            }
        }
        new_pos += ctrl[0];
        old_pos += ctrl[0];

        if (new_pos + ctrl[1] > new_size) {
            goto done;
        }
        /* Extra bytes are copied as they are. */
        if (read_block(ebz, new_buf + new_pos, ctrl[1]) != 0) {
            goto done;
        }
        new_pos += ctrl[1];
        old_pos += ctrl[2];
    }

    f = fopen(new_path, "wb");
    if (f == NULL) {
        result = PATCH_ERR_WRITE_NEW;
        goto done;
    }
    written = new_size > 0 ? fwrite(new_buf, 1, new_size, f) : 0;
    if (fclose(f) != 0 || written != (size_t) new_size) {
        result = PATCH_ERR_WRITE_NEW;
        goto done;
    }
    result = PATCH_OK;

done:
    close_block(cbz, cf);
    close_block(dbz, df);
    close_block(ebz, ef);
    free(old_buf);
    free(new_buf);
    return result;
}

JNIEXPORT jint JNICALL Java_com_sohu_gamecenter_patch_FileUtil_patch(JNIEnv *env, jclass clazz,
        jstring old_path, jstring new_path, jstring patch_path)
{
    const char *old_chars, *new_chars, *patch_chars;
    int result;

    if (old_path == NULL || new_path == NULL || patch_path == NULL) {
        return PATCH_ERR_ARGS;
    }
    old_chars = (*env)->GetStringUTFChars(env, old_path, NULL);
    new_chars = (*env)->GetStringUTFChars(env, new_path, NULL);
    patch_chars = (*env)->GetStringUTFChars(env, patch_path, NULL);
    if (old_chars == NULL || new_chars == NULL || patch_chars == NULL) {
        result = PATCH_ERR_MEMORY;
    } else {
        result = apply_patch(old_chars, new_chars, patch_chars);
    }
    if (old_chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, old_path, old_chars);
    }
    if (new_chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, new_path, new_chars);
    }
    if (patch_chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, patch_path, patch_chars);
    }
    return result;
}
