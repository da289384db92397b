/*
 * Stand-in for the native MultEQ room-correction filter engine that the app loads by JNI
 * (libmeqNativeWrapperjniAndroid.so). It was written from its Java callers only
 * (MultEqController.java, MultEqData.java, CreateFilterCoefficientTask.java,
 * CreateFlatFilterCoefficientTask.java) using general DSP: it is not the original engine.
 *
 * State kept per channel: the impulse responses of every measurement position, the target
 * curve options of both filter slots (Ref, Flat), the custom target points and the result of
 * the last calculate per slot. Global state: base target curve per slot, mic response,
 * display range. Every getter is computed from that state:
 *   - response magnitude: a direct DFT of each impulse at a 1/24-octave grid (10 Hz..23.6 kHz)
 *     with a frequency-dependent window (15 cycles after the peak, Hann taper), powers averaged
 *     over positions and over 1/6 octave, mic response removed, then normalised to 0 dB at mid band
 *     (500-2000 Hz, subwoofer 40-100 Hz); display points are interpolated on a log axis.
 *   - target: base curve (flat / HFR1 / HFR2 / SMPTE X-curve) + custom points (linear on a
 *     log-frequency axis) + an optional mid-range dip; it applies inside the correction range
 *     (usable range of the response, above the crossover, below the roll-off frequency).
 *   - filter (dB) = target - response inside the range, clamped to [-20, +9]; 0 outside.
 *     after = before + filter. Taps: linear-phase frequency-sampling design (inverse DFT of
 *     the correction, Hann window) at the requested rate and tap count.
 *   - distance (ms) from the impulse peak, trim (dB) relative to the median satellite level,
 *     cutoff (Hz) = -3 dB point of the low-frequency roll-off.
 * Only libc and libm are used.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define FS_MEAS 48000.0         /* sample rate of the measured impulses */
#define SOUND_MS 343.0          /* speed of sound, m/s */
#define MAXCH 64
#define MAXPOS 32
#define NSLOT 2                 /* FilterSlotType: Ref = 0, Flat = 1 */
#define GRID_F0 10.0
#define GRID_PER_OCT 24
#define GRID_N 270              /* 10 Hz .. 10*2^(269/24) = 23.6 kHz */
#define FDW_CYCLES 15.0
#define FDW_PRE 48              /* 1 ms rising half-Hann before the peak */
#define BOOST_MAX 9.0
#define CUT_MAX (-20.0)
#define CUTOFF_DB 3.0
#define USABLE_DB 6.0
#define PI 3.14159265358979323846

enum { TC_FLAT, TC_HFR1, TC_HFR2, TC_SMPTE };
enum { FM_SATFIR, FM_SUBFIR, FM_SUBALFC, FM_SATMR, FM_SUBMR, FM_SATXT32, FM_SUBXT32 };

typedef struct {
    float *resp[MAXPOS];
    int len[MAXPOS];
    int dirty, has, is_sub;
    double gavg[GRID_N];        /* dB, power average over positions, mic removed, 1/6 oct */
    double gpos0[GRID_N];       /* dB, first stored position only */
    int ncust;
    double *cf, *cg;            /* custom target points (Hz, dB), ascending */
    int midcomp[NSLOT], gap[NSLOT], maxtaps[NSLOT];
    double xover[NSLOT], rolloff[NSLOT];
    int ntaps[NSLOT], method[NSLOT];
    double calc_fs[NSLOT];
    float *taps[NSLOT];
} chan_t;

static struct {
    int alive, nch;
    chan_t *ch;
    int base[NSLOT];
    double fmin, fmax;
    int mic_on, nmic;
    double *mic_db;
    double mic_off_db;
} E;

static pthread_mutex_t meq_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------- small helpers ---------- */

static double grid_f(double k) { return GRID_F0 * pow(2.0, k / GRID_PER_OCT); }

static double grid_pos(double f)
{
    double u = GRID_PER_OCT * log2((f > 1e-3 ? f : 1e-3) / GRID_F0);
    return u < 0 ? 0 : (u > GRID_N - 1 ? GRID_N - 1 : u);
}

static double grid_interp(const double *g, double f)
{
    double u = grid_pos(f);
    int i = (int)u;
    if (i >= GRID_N - 1) return g[GRID_N - 1];
    return g[i] + (u - i) * (g[i + 1] - g[i]);
}

/* i-th of n display frequencies, log spaced from fmin to fmax inclusive */
static double disp_f(int i, int n)
{
    double lo = E.fmin > 0 ? E.fmin : 20.0, hi = E.fmax > lo ? E.fmax : 20000.0;
    if (n <= 1) return lo;
    return lo * pow(hi / lo, (double)i / (n - 1));
}

/* linear interpolation on a log-frequency axis, ends held */
static double logf_interp(const double *fx, const double *y, int n, double f)
{
    int i;
    if (n <= 0) return 0.0;
    if (f <= fx[0] || n == 1) return y[0];
    if (f >= fx[n - 1]) return y[n - 1];
    for (i = 1; i < n && fx[i] < f; i++) {}
    if (fx[i] <= fx[i - 1]) return y[i];
    return y[i - 1] + (y[i] - y[i - 1]) * log(f / fx[i - 1]) / log(fx[i] / fx[i - 1]);
}

static chan_t *chan(int c)
{
    if (!E.alive || c < 0 || c >= MAXCH) return NULL;
    if (c >= E.nch) {
        chan_t *n = realloc(E.ch, sizeof(chan_t) * (c + 1));
        int s;
        if (!n) return NULL;
        memset(n + E.nch, 0, sizeof(chan_t) * (c + 1 - E.nch));
        for (; E.nch <= c; E.nch++)
            for (s = 0; s < NSLOT; s++) n[E.nch].rolloff[s] = 24000.0;
        E.ch = n;
    }
    return &E.ch[c];
}

static int slot_ok(int s) { return s >= 0 && s < NSLOT; }

/* ---------- engine life cycle ---------- */

static void meq_delete(void)
{
    int c, p, s;
    for (c = 0; c < E.nch; c++) {
        chan_t *h = &E.ch[c];
        for (p = 0; p < MAXPOS; p++) free(h->resp[p]);
        for (s = 0; s < NSLOT; s++) free(h->taps[s]);
        free(h->cf); free(h->cg);
    }
    free(E.ch); free(E.mic_db);
    memset(&E, 0, sizeof E);
}

static void meq_create(int nch, int nchmax)
{
    meq_delete();
    E.alive = 1;
    E.base[0] = TC_HFR1;
    E.base[1] = TC_FLAT;
    E.fmin = 20.0; E.fmax = 20000.0;
    chan((nch > nchmax ? nch : nchmax) - 1);
}

/* ---------- mic response ---------- */

/* mic points are linear magnitudes, log spaced over 20 Hz..20 kHz; databW is a dB offset */
static void meq_set_mic(const float *v, int n, int on, double databW)
{
    int i, k = 0;
    free(E.mic_db); E.mic_db = NULL;
    E.nmic = 0;
    if (n > 0 && v) {
        E.mic_db = malloc(sizeof(double) * n);
        for (i = 0; E.mic_db && i < n; i++)
            if (v[i] > 0 && isfinite(v[i])) E.mic_db[k++] = 20.0 * log10(v[i]);
        E.nmic = k;
    }
    E.mic_on = on;
    E.mic_off_db = databW;
    for (i = 0; i < E.nch; i++) E.ch[i].dirty = 1;
}

static double mic_db(double f)
{
    double u;
    int i;
    if (!E.mic_on) return 0.0;
    if (E.nmic <= 0) return E.mic_off_db;
    if (E.nmic == 1) return E.mic_db[0] + E.mic_off_db;
    u = log(f / 20.0) / log(1000.0) * (E.nmic - 1);
    if (u <= 0) return E.mic_db[0] + E.mic_off_db;
    if (u >= E.nmic - 1) return E.mic_db[E.nmic - 1] + E.mic_off_db;
    i = (int)u;
    return E.mic_db[i] + (u - i) * (E.mic_db[i + 1] - E.mic_db[i]) + E.mic_off_db;
}

/* ---------- response analysis ---------- */

static int peak_index(const float *x, int n, int sign)
{
    int i, pa = 0, ps = 0;
    double ma = -1, ms = -1e30;
    for (i = 0; i < n; i++) {
        double a = fabs(x[i]), s = sign * (double)x[i];
        if (a > ma) { ma = a; pa = i; }
        if (s > ms) { ms = s; ps = i; }
    }
    /* the signed peak is used when it is the main lobe, otherwise the absolute peak */
    return (sign != 0 && ms >= 0.5 * ma) ? ps : pa;
}

/* power |X(f)|^2 at every grid frequency: direct DFT with a frequency-dependent window */
static void fdw_power(const float *x, int n, double *pw)
{
    int k, m, peak = peak_index(x, n, 0);
    int pre = peak < FDW_PRE ? peak : FDW_PRE;
    for (k = 0; k < GRID_N; k++) {
        double f = grid_f(k), w0 = 2 * PI * f / FS_MEAS;
        int L = (int)(FDW_CYCLES * FS_MEAS / f);
        double re = 0, im = 0, cr, ci, sr = cos(w0), si = -sin(w0), t;
        double wr = 1, wi = 0, wsr = 1, wsi = 0;
        if (L > n - peak) L = n - peak;
        if (L < 2) L = 2;
        cr = cos(w0 * (peak - pre)); ci = -sin(w0 * (peak - pre));
        for (m = -pre; m < L && peak + m < n; m++) {
            double w, v = x[peak + m];
            if (m < 0) w = 0.5 * (1 + cos(PI * m / pre));
            else {
                if (m == 0) { wr = 1; wi = 0; wsr = cos(PI / L); wsi = sin(PI / L); }
                w = 0.5 * (1 + wr);
                t = wr * wsr - wi * wsi; wi = wr * wsi + wi * wsr; wr = t;
            }
            re += w * v * cr; im += w * v * ci;
            t = cr * sr - ci * si; ci = cr * si + ci * sr; cr = t;
        }
        pw[k] = re * re + im * im;
    }
}

static void analyse(chan_t *h)
{
    double acc[GRID_N], pw[GRID_N];
    int p, k, cnt = 0;
    if (!h->dirty) return;
    h->dirty = 0;
    memset(acc, 0, sizeof acc);
    for (p = 0; p < MAXPOS; p++) {
        if (!h->resp[p] || h->len[p] < 16) continue;
        fdw_power(h->resp[p], h->len[p], pw);
        for (k = 0; k < GRID_N; k++) {
            pw[k] /= pow(10.0, mic_db(grid_f(k)) / 10.0);
            acc[k] += pw[k];
            if (cnt == 0) h->gpos0[k] = 10.0 * log10(pw[k] + 1e-30);
        }
        cnt++;
    }
    h->has = cnt > 0;
    /* 1/6-octave power smoothing (5 grid points) of the position average */
    for (k = 0; k < GRID_N; k++) {
        double sum = 0; int j, m = 0;
        for (j = k - 2; j <= k + 2; j++) if (j >= 0 && j < GRID_N) { sum += acc[j]; m++; }
        h->gavg[k] = cnt ? 10.0 * log10(sum / m / cnt + 1e-30) : 0.0;
    }
}

static void band(int sub, double *lo, double *hi)
{
    if (sub) { *lo = 40.0; *hi = 100.0; } else { *lo = 500.0; *hi = 2000.0; }
}

/* mean level (dB) of a grid over the mid band; power mean when pmean is set */
static double band_level(const double *g, int sub, int pmean)
{
    double lo, hi, s = 0;
    int k, n = 0;
    band(sub, &lo, &hi);
    for (k = 0; k < GRID_N; k++) {
        double f = grid_f(k);
        if (f < lo || f > hi) continue;
        s += pmean ? pow(10.0, g[k] / 10.0) : g[k];
        n++;
    }
    if (!n) return 0.0;
    return pmean ? 10.0 * log10(s / n + 1e-30) : s / n;
}

/* normalised (0 dB mid band), 1/3-octave smoothed response on the grid */
static void smoothed_norm(chan_t *h, double *sm)
{
    double ref = band_level(h->gavg, h->is_sub, 0);
    int k, j, half = GRID_PER_OCT / 6;
    for (k = 0; k < GRID_N; k++) {
        double s = 0; int n = 0;
        for (j = k - half; j <= k + half; j++)
            if (j >= 0 && j < GRID_N) { s += h->gavg[j]; n++; }
        sm[k] = s / n - ref;
    }
}

/* first frequency, going away from mid band in direction dir, where the smoothed response
   drops below -thr dB and stays there for half an octave */
static double find_edge(const double *sm, int sub, int dir, double thr)
{
    int i, j, c = (int)(grid_pos(sub ? 63.0 : 1000.0) + 0.5);
    for (i = c; i >= 0 && i < GRID_N; i += dir) {
        int ok = 1;
        if (sm[i] >= -thr) continue;
        for (j = 1; j <= GRID_PER_OCT / 2; j++) {
            int k = i + dir * j;
            if (k < 0 || k >= GRID_N) break;
            if (sm[k] >= -thr) { ok = 0; break; }
        }
        if (!ok) continue;
        if (i == c) return grid_f(i);
        return grid_f(i - dir + dir * (-thr - sm[i - dir]) / (sm[i] - sm[i - dir]));
    }
    return grid_f(dir < 0 ? 0 : GRID_N - 1);
}

static double cutoff_hz(chan_t *h)
{
    double sm[GRID_N];
    analyse(h);
    if (!h->has) return 0.0;
    smoothed_norm(h, sm);
    return find_edge(sm, h->is_sub, -1, CUTOFF_DB);
}

/* frequency range in which the correction applies */
static void corr_range(chan_t *h, int s, double *lo, double *hi)
{
    double sm[GRID_N], up;
    *lo = 0.0; *hi = h->rolloff[s] > 0 ? h->rolloff[s] : 24000.0;
    if (!h->has) return;
    smoothed_norm(h, sm);
    *lo = find_edge(sm, h->is_sub, -1, USABLE_DB);
    if (h->xover[s] > *lo) *lo = h->xover[s];
    up = find_edge(sm, h->is_sub, 1, USABLE_DB);
    if (up < *hi) *hi = up;
}

/* ---------- curves ---------- */

static double base_curve(int type, double f)
{
    double o;
    switch (type) {
    case TC_HFR1: o = log2(f / 4000.0); return o > 0 ? -1.5 * o : 0.0;   /* -3.5 dB at 20 kHz */
    case TC_HFR2: o = log2(f / 2000.0); return o > 0 ? -2.0 * o : 0.0;   /* -6.6 dB at 20 kHz */
    case TC_SMPTE: o = log2(f / 2000.0); return o > 0 ? -3.0 * o : 0.0;  /* ST 202 X-curve */
    default: return 0.0;
    }
}

static double target_db(chan_t *h, int s, double f)
{
    double t = base_curve(E.base[s], f);
    if (h && h->ncust > 0) t += logf_interp(h->cf, h->cg, h->ncust, f);
    if (h && h->midcomp[s] && E.base[s] != TC_FLAT) {
        double o = log2(f / 2000.0);                 /* mid-range dip, -2 dB at 2 kHz */
        t -= 2.0 * exp(-0.5 * o * o / 0.25);
    }
    return t;
}

static double before_db(chan_t *h, double f)
{
    if (!h || !h->has) return 0.0;
    return grid_interp(h->gavg, f) - band_level(h->gavg, h->is_sub, 0);
}

static double filter_db(chan_t *h, int s, double f, double lo, double hi)
{
    double d;
    if (!h || !h->has || f < lo || f > hi) return 0.0;
    d = target_db(h, s, f) - before_db(h, f);
    return d > BOOST_MAX ? BOOST_MAX : (d < CUT_MAX ? CUT_MAX : d);
}

enum { OUT_BEFORE, OUT_AFTER, OUT_TARGET, OUT_FILTER };

static void display(int c, int s, int what, float *out, int n)
{
    chan_t *h = chan(c);
    double lo = 0, hi = 1e9;
    int i;
    if (h) { analyse(h); if (slot_ok(s)) corr_range(h, s, &lo, &hi); }
    for (i = 0; i < n; i++) {
        double f = disp_f(i, n), v = 0.0;
        if (!h) { out[i] = 0.0f; continue; }
        switch (what) {
        case OUT_BEFORE: v = before_db(h, f); break;
        case OUT_AFTER: v = before_db(h, f) + filter_db(h, s, f, lo, hi); break;
        case OUT_FILTER: v = filter_db(h, s, f, lo, hi); break;
        case OUT_TARGET:
            v = (h->has && (f < lo || f > hi)) ? before_db(h, f) : target_db(h, s, f); break;
        }
        out[i] = (float)v;
    }
}

/* ---------- FIR design: frequency sampling, inverse DFT, Hann window ---------- */

static void design_fir(chan_t *h, int s, double fs, int N, float *out)
{
    int M = 4 * N, k, n;
    double lo = 0, hi = 1e9, *D, *ct;
    if (N <= 0) return;
    D = malloc(sizeof(double) * (M / 2 + 1));
    ct = malloc(sizeof(double) * 2 * M);
    if (!D || !ct) { free(D); free(ct); memset(out, 0, sizeof(float) * N); return; }
    analyse(h);
    corr_range(h, s, &lo, &hi);
    for (k = 0; k <= M / 2; k++) {
        double f = k * fs / M;
        D[k] = pow(10.0, filter_db(h, s, f < GRID_F0 ? GRID_F0 : f, lo, hi) / 20.0);
    }
    for (k = 0; k < 2 * M; k++) ct[k] = cos(PI * k / M);
    for (n = 0; n < N; n++) {
        long t = labs(2L * n - (N - 1));        /* 2 * (n - centre), centre = (N-1)/2 */
        double acc = D[0] + D[M / 2] * ct[(t * (M / 2)) % (2 * M)];
        for (k = 1; k < M / 2; k++) acc += 2.0 * D[k] * ct[(t * k) % (2 * M)];
        out[n] = (float)(acc / M * (0.5 - 0.5 * cos(2 * PI * (n + 1) / (N + 1))));
    }
    free(D); free(ct);
}

static int meq_calculate(int c, int s, int method, int ntaps, double fs, int sub)
{
    chan_t *h = chan(c);
    if (!h || !slot_ok(s)) return 0;
    if (sub || method == FM_SUBFIR || method == FM_SUBALFC || method == FM_SUBMR || method == FM_SUBXT32)
        h->is_sub = 1;
    if (!(fs >= 8000.0 && fs <= 192000.0)) fs = FS_MEAS;
    if (h->maxtaps[s] > 0 && ntaps > h->maxtaps[s]) ntaps = h->maxtaps[s];
    if (ntaps < 0) ntaps = 0;
    free(h->taps[s]);
    h->taps[s] = ntaps ? malloc(sizeof(float) * ntaps) : NULL;
    h->ntaps[s] = h->taps[s] ? ntaps : 0;
    h->calc_fs[s] = fs;
    h->method[s] = method;
    if (h->taps[s]) design_fir(h, s, fs, ntaps, h->taps[s]);
    analyse(h);
    return h->has;
}

static void meq_get_filter(int c, int s, float *out, int n)
{
    chan_t *h = chan(c);
    int i;
    memset(out, 0, sizeof(float) * (n > 0 ? n : 0));
    if (!h || !slot_ok(s) || n <= 0) return;
    if (h->ntaps[s] > 0)
        for (i = 0; i < n && i < h->ntaps[s]; i++) out[i] = h->taps[s][i];
    else  /* no tap count was given to calculate: design at the requested length */
        design_fir(h, s, h->calc_fs[s] > 0 ? h->calc_fs[s] : FS_MEAS, n, out);
}

/* ---------- distance, trim ---------- */

static const float *first_resp(chan_t *h, int *len)
{
    int p;
    for (p = 0; p < MAXPOS; p++)
        if (h->resp[p] && h->len[p] > 0) { *len = h->len[p]; return h->resp[p]; }
    return NULL;
}

/* time of flight in ms: impulse peak of the first position minus the system delay (samples) */
static double meq_distance_ms(int c, int sysdelay, int reversed)
{
    chan_t *h = chan(c);
    const float *x;
    int n = 0;
    double ms;
    if (!h || !(x = first_resp(h, &n))) return 0.0;
    ms = (peak_index(x, n, reversed ? -1 : 1) - sysdelay) * 1000.0 / FS_MEAS;
    return ms > 0 ? ms : 0.0;
}

static int cmp_dbl(const void *a, const void *b)
{
    double x = *(const double *)a, y = *(const double *)b;
    return x < y ? -1 : x > y;
}

/* trim (dB) = median satellite band level - this channel's band level, first position.
   databW and adcLineup shift every level alike, so they cancel in the difference. */
static double meq_trim(int c, double databW, double adc, int sub)
{
    chan_t *h = chan(c);
    double lv[MAXCH], own, ref;
    int i, n = 0;
    if (!h) return 0.0;
    if (sub) h->is_sub = 1;
    analyse(h);
    if (!h->has) return 0.0;
    own = band_level(h->gpos0, h->is_sub, 1) + databW + adc;
    for (i = 0; i < E.nch; i++) {
        chan_t *o = &E.ch[i];
        analyse(o);
        if (o->has && !o->is_sub) lv[n++] = band_level(o->gpos0, 0, 1) + databW + adc;
    }
    if (!n) return 0.0;
    qsort(lv, n, sizeof(double), cmp_dbl);
    ref = (n & 1) ? lv[n / 2] : 0.5 * (lv[n / 2 - 1] + lv[n / 2]);
    return ref - own;
}

/* ---------- quadratic Bezier through midpoints ---------- */

/* The curve starts at P0, ends at P(n-1); interior points are the control points of
   quadratic segments joined at the midpoints of neighbouring points. y is evaluated at
   each domain x by solving x(t) = x for t in [0, 1]. */
static double bezier_y(const float *xs, const float *ys, int np, double x)
{
    int i;
    if (np <= 0) return 0.0;
    if (np == 1 || x <= xs[0]) return ys[0];
    if (x >= xs[np - 1]) return ys[np - 1];
    if (np == 2)
        return xs[1] == xs[0] ? ys[0] : ys[0] + (ys[1] - ys[0]) * (x - xs[0]) / (xs[1] - xs[0]);
    for (i = 1; i <= np - 2; i++) {
        double sx = i == 1 ? xs[0] : 0.5 * (xs[i - 1] + xs[i]);
        double sy = i == 1 ? ys[0] : 0.5 * (ys[i - 1] + ys[i]);
        double ex = i == np - 2 ? xs[np - 1] : 0.5 * (xs[i] + xs[i + 1]);
        double ey = i == np - 2 ? ys[np - 1] : 0.5 * (ys[i] + ys[i + 1]);
        double a, b, cc, t, d;
        if (x > ex && i < np - 2) continue;
        a = sx - 2.0 * xs[i] + ex; b = 2.0 * (xs[i] - sx); cc = sx - x;
        if (fabs(a) < 1e-12 * (fabs(b) + 1e-30)) t = b != 0 ? -cc / b : 0.0;
        else {
            d = b * b - 4 * a * cc;
            d = sqrt(d > 0 ? d : 0);
            t = (-b + d) / (2 * a);
            if (t < -1e-9 || t > 1 + 1e-9) t = (-b - d) / (2 * a);
        }
        t = t < 0 ? 0 : (t > 1 ? 1 : t);
        return (1 - t) * (1 - t) * sy + 2 * t * (1 - t) * ys[i] + t * t * ey;
    }
    return ys[np - 1];
}

/* ---------- synthetic test impulse ---------- */

/* 16384 samples at 48 kHz: direct sound from 3 m, three reflections, a decaying diffuse
   tail (RT60 0.3 s, deterministic noise), then a 40 Hz high-pass and a 16 kHz low-pass */
static void test_response(float *x, int n)
{
    const double dist[4] = { 3.0, 4.2, 5.5, 7.0 }, gain[4] = { 0.5, -0.2, 0.15, 0.1 };
    double d0 = dist[0] / SOUND_MS * FS_MEAS, hp = 0, px = 0, lp = 0;
    double ahp = 1.0 / (1.0 + 2 * PI * 40.0 / FS_MEAS), alp = 1.0 - exp(-2 * PI * 16000.0 / FS_MEAS);
    unsigned int seed = 12345u;
    int i;
    memset(x, 0, sizeof(float) * n);
    for (i = 0; i < 4; i++) {
        int at = (int)(dist[i] / SOUND_MS * FS_MEAS + 0.5);
        if (at < n) x[at] += (float)(gain[i] * dist[0] / dist[i]);
    }
    for (i = (int)d0 + 1; i < n; i++) {
        double t = (i - d0) / FS_MEAS;
        seed = seed * 1664525u + 1013904223u;
        x[i] += (float)(0.005 * ((seed >> 8) / 8388608.0 - 1.0) * exp(-6.9 * t / 0.3));
    }
    for (i = 0; i < n; i++) {
        hp = ahp * (hp + x[i] - px); px = x[i];
        lp += alp * (hp - lp);
        x[i] = (float)lp;
    }
}

/* ---------- JNI ---------- */

#define JF(ret, name) JNIEXPORT ret JNICALL Java_com_zendanor_dmaudysseylibrary_MultEqController_JNI_1##name
#define LOCK pthread_mutex_lock(&meq_lock)
#define UNLOCK pthread_mutex_unlock(&meq_lock)

static float *jfloats(JNIEnv *env, jfloatArray a, int *n)
{
    float *p;
    int len = a ? (*env)->GetArrayLength(env, a) : 0;
    if (*n > len || *n < 0) *n = len;
    p = malloc(sizeof(float) * (*n > 0 ? *n : 1));
    if (p && *n > 0) (*env)->GetFloatArrayRegion(env, a, 0, *n, p);
    return p;
}

static int out_len(JNIEnv *env, jfloatArray a, int n)
{
    int len = a ? (*env)->GetArrayLength(env, a) : 0;
    return n < 0 ? 0 : (n > len ? len : n);
}

static void put_floats(JNIEnv *env, jfloatArray a, const float *v, int n)
{
    if (a && n > 0) (*env)->SetFloatArrayRegion(env, a, 0, n, v);
}

/* fills a Java float array through one of the display functions; true when the channel
   exists (and, except for the target curve, has a response) */
static jboolean disp_out(JNIEnv *env, jfloatArray a, int max, int c, int s, int what)
{
    int n = out_len(env, a, max);
    float *v = malloc(sizeof(float) * (n > 0 ? n : 1));
    jboolean ok = JNI_FALSE;
    chan_t *h;
    if (!v) return ok;
    LOCK;
    if (E.alive && n > 0) display(c, s, what, v, n);
    else if (n > 0) memset(v, 0, sizeof(float) * n);
    if ((h = chan(c)) && slot_ok(s)) ok = (what == OUT_TARGET || h->has) ? JNI_TRUE : JNI_FALSE;
    UNLOCK;
    put_floats(env, a, v, n);
    free(v);
    return ok;
}

JF(void, create)(JNIEnv *env, jobject self, jint nch, jint nchmax, jint nslot)
{
    (void)env; (void)self; (void)nslot;
    LOCK; meq_create(nch, nchmax); UNLOCK;
}

JF(void, delete)(JNIEnv *env, jobject self)
{
    (void)env; (void)self;
    LOCK; meq_delete(); UNLOCK;
}

JF(jintArray, getVersionInfo)(JNIEnv *env, jobject self)
{
    const jint v[4] = { 1, 0, 0, 0 };
    jintArray a = (*env)->NewIntArray(env, 4);
    (void)self;
    if (a) (*env)->SetIntArrayRegion(env, a, 0, 4, v);
    return a;
}

JF(void, setMicResponseForCirrusDSP)(JNIEnv *env, jobject self, jboolean on, jfloat databW)
{
    (void)env; (void)self;
    LOCK; meq_set_mic(NULL, 0, on, databW); UNLOCK;
}

JF(jboolean, setMicResponse)(JNIEnv *env, jobject self, jfloatArray a, jint n, jboolean on, jfloat databW)
{
    int cnt = n;
    float *v = jfloats(env, a, &cnt);
    (void)self;
    LOCK; meq_set_mic(v, cnt, on, databW); UNLOCK;
    free(v);
    return JNI_TRUE;
}

JF(jboolean, setResponse)(JNIEnv *env, jobject self, jfloatArray a, jint n, jint pos, jint c,
                          jboolean overwrite, jboolean disp)
{
    int cnt = n;
    float *v = jfloats(env, a, &cnt);
    chan_t *h;
    jboolean ok = JNI_FALSE;
    (void)self; (void)overwrite; (void)disp;
    LOCK;
    if (v && (h = chan(c)) && pos >= 0 && pos < MAXPOS && cnt > 0) {
        free(h->resp[pos]);
        h->resp[pos] = v; v = NULL;
        h->len[pos] = cnt;
        h->dirty = 1;
        ok = JNI_TRUE;
    }
    UNLOCK;
    free(v);
    return ok;
}

JF(jboolean, setDisplayParameters)(JNIEnv *env, jobject self, jfloat fmin, jfloat fmax, jint unit,
                                   jboolean ctl, jboolean leqz)
{
    jboolean ok = JNI_FALSE;
    (void)env; (void)self; (void)unit; (void)ctl; (void)leqz;
    LOCK;
    if (E.alive && fmin > 0 && fmax > fmin) { E.fmin = fmin; E.fmax = fmax; ok = JNI_TRUE; }
    UNLOCK;
    return ok;
}

JF(jboolean, getMagnitudeTargetCurveDisplay)(JNIEnv *env, jobject self, jint c, jint s, jfloatArray a, jint n)
{
    (void)self;
    return disp_out(env, a, n, c, s, OUT_TARGET);
}

JF(jboolean, setBaseTargetCurve)(JNIEnv *env, jobject self, jint s, jint curve)
{
    jboolean ok = JNI_FALSE;
    (void)env; (void)self;
    LOCK;
    if (E.alive && slot_ok(s) && curve >= TC_FLAT && curve <= TC_SMPTE) { E.base[s] = curve; ok = JNI_TRUE; }
    UNLOCK;
    return ok;
}

JF(jboolean, setCustomTargetCurve)(JNIEnv *env, jobject self, jintArray chs, jint nch,
                                   jfloatArray fa, jfloatArray ga, jint np)
{
    int nc = chs ? (*env)->GetArrayLength(env, chs) : 0, nf = np, ng = np, i, j, k;
    float *f = jfloats(env, fa, &nf), *g = jfloats(env, ga, &ng);
    jint *cv;
    (void)self;
    if (nch < nc) nc = nch < 0 ? 0 : nch;
    if (ng < nf) nf = ng;
    cv = malloc(sizeof(jint) * (nc > 0 ? nc : 1));
    if (cv && nc > 0) (*env)->GetIntArrayRegion(env, chs, 0, nc, cv);
    LOCK;
    for (i = 0; cv && f && g && i < nc; i++) {
        chan_t *h = chan(cv[i]);
        if (!h) continue;
        free(h->cf); free(h->cg);
        h->cf = malloc(sizeof(double) * (nf > 0 ? nf : 1));
        h->cg = malloc(sizeof(double) * (nf > 0 ? nf : 1));
        h->ncust = 0;
        for (j = 0; h->cf && h->cg && j < nf; j++) {
            if (!(f[j] > 0) || !isfinite(f[j]) || !isfinite(g[j])) continue;
            for (k = h->ncust; k > 0 && h->cf[k - 1] > f[j]; k--) {   /* insertion sort */
                h->cf[k] = h->cf[k - 1]; h->cg[k] = h->cg[k - 1];
            }
            h->cf[k] = f[j]; h->cg[k] = g[j]; h->ncust++;
        }
    }
    UNLOCK;
    free(cv); free(f); free(g);
    return nc > 0 ? JNI_TRUE : JNI_FALSE;
}

/* called from Java as (channel, slot, midrange compensation, gap flag, crossover Hz,
   roll-off Hz, max points, max taps); see MultEqController.setTargetCurveOptions */
JF(jboolean, setTargetCurveOptions)(JNIEnv *env, jobject self, jint c, jint s, jboolean mid,
                                    jboolean gap, jfloat xover, jfloat rolloff, jint maxpts, jint maxtaps)
{
    chan_t *h;
    jboolean ok = JNI_FALSE;
    (void)env; (void)self; (void)maxpts;
    LOCK;
    if ((h = chan(c)) && slot_ok(s)) {
        h->midcomp[s] = mid; h->gap[s] = gap;
        h->xover[s] = xover > 0 ? xover : 0.0;
        h->rolloff[s] = rolloff > 0 ? rolloff : 24000.0;
        h->maxtaps[s] = maxtaps;
        ok = JNI_TRUE;
    }
    UNLOCK;
    return ok;
}

/* the Java callers pass the sampling rate in the float argument */
JF(jboolean, calculate)(JNIEnv *env, jobject self, jint c, jint s, jint method, jint ntaps,
                        jfloat fs, jboolean sub)
{
    jboolean ok;
    (void)env; (void)self;
    LOCK; ok = meq_calculate(c, s, method, ntaps, fs, sub) ? JNI_TRUE : JNI_FALSE; UNLOCK;
    return ok;
}

/* the Java caller passes the channel index as the second argument */
JF(jfloat, getCutoffFrequency)(JNIEnv *env, jobject self, jintArray ix, jint c, jboolean sub)
{
    chan_t *h;
    double f = 0.0;
    (void)env; (void)self; (void)ix;
    LOCK;
    if ((h = chan(c))) { if (sub) h->is_sub = 1; f = cutoff_hz(h); }
    UNLOCK;
    return (jfloat)f;
}

JF(jfloat, getTrim)(JNIEnv *env, jobject self, jint c, jint t, jfloat databW, jfloat adc, jboolean sub)
{
    double v;
    (void)env; (void)self; (void)t;
    LOCK; v = meq_trim(c, databW, adc, sub); UNLOCK;
    return (jfloat)v;
}

JF(void, getMagnitudeBeforeDisplay)(JNIEnv *env, jobject self, jint c, jfloatArray a, jint n, jboolean sub)
{
    (void)self;
    LOCK; if (sub && chan(c)) chan(c)->is_sub = 1; UNLOCK;
    disp_out(env, a, n, c, 0, OUT_BEFORE);
}

JF(jboolean, getMagnitudeAfterDisplay)(JNIEnv *env, jobject self, jint c, jint s, jfloatArray a, jint n, jboolean sub)
{
    (void)self;
    LOCK; if (sub && chan(c)) chan(c)->is_sub = 1; UNLOCK;
    return disp_out(env, a, n, c, s, OUT_AFTER);
}

JF(jboolean, getMagnitudeFilterDisplay)(JNIEnv *env, jobject self, jint c, jint s, jfloatArray a, jint n)
{
    (void)self;
    return disp_out(env, a, n, c, s, OUT_FILTER);
}

JF(void, getMagnitudeReferenceTargetCurveDisplay)(JNIEnv *env, jobject self, jint c, jint t,
                                                  jfloatArray a, jint max, jint curve)
{
    int n = out_len(env, a, max), i;
    float *v = malloc(sizeof(float) * (n > 0 ? n : 1));
    (void)self; (void)c; (void)t;
    if (!v) return;
    LOCK;
    for (i = 0; i < n; i++) v[i] = (float)base_curve(curve, disp_f(i, n));
    UNLOCK;
    put_floats(env, a, v, n);
    free(v);
}

JF(void, getFilter)(JNIEnv *env, jobject self, jint c, jint s, jfloatArray a, jint max)
{
    int n = out_len(env, a, max);
    float *v = malloc(sizeof(float) * (n > 0 ? n : 1));
    (void)self;
    if (!v) return;
    LOCK; meq_get_filter(c, s, v, n); UNLOCK;
    put_floats(env, a, v, n);
    free(v);
}

JF(jint, getFilterLength)(JNIEnv *env, jobject self, jint c, jint s)
{
    chan_t *h;
    jint n = 0;
    (void)env; (void)self;
    LOCK; if ((h = chan(c)) && slot_ok(s)) n = h->ntaps[s]; UNLOCK;
    return n;
}

/* called as (channel, CONTROLLER_RC, system delay in samples, isSubwoofer, reversed polarity);
   returns the time of flight in ms (MultEqData converts it with 344.3 m/s) */
JF(jfloat, getDistance)(JNIEnv *env, jobject self, jint c, jint unit, jint sysdelay, jboolean sub, jboolean rev)
{
    double ms;
    (void)env; (void)self; (void)unit;
    LOCK;
    if (sub && chan(c)) chan(c)->is_sub = 1;
    ms = meq_distance_ms(c, sysdelay, rev);
    UNLOCK;
    return (jfloat)ms;
}

/* (y out, out count, x domain, control x, control y, control count) */
JF(void, computeSpecialQuadraticBezier)(JNIEnv *env, jobject self, jfloatArray outA, jint nout,
                                        jfloatArray domA, jfloatArray xA, jfloatArray yA, jint np)
{
    int no = out_len(env, outA, nout), nd = no, nx = np, ny = np, i;
    float *dom = jfloats(env, domA, &nd), *xs = jfloats(env, xA, &nx), *ys = jfloats(env, yA, &ny);
    float *out = malloc(sizeof(float) * (no > 0 ? no : 1));
    (void)self;
    if (ny < nx) nx = ny;
    if (out && dom && xs && ys) {
        if (no > nd) no = nd;
        for (i = 0; i < no; i++) out[i] = (float)bezier_y(xs, ys, nx, dom[i]);
        put_floats(env, outA, out, no);
    }
    free(out); free(dom); free(xs); free(ys);
}

JF(jfloatArray, getTestResponse)(JNIEnv *env, jobject self)
{
    enum { N = 16384 };
    float *v = malloc(sizeof(float) * N);
    jfloatArray a = NULL;
    (void)self;
    if (!v) return NULL;
    test_response(v, N);
    a = (*env)->NewFloatArray(env, N);
    if (a) (*env)->SetFloatArrayRegion(env, a, 0, N, v);
    free(v);
    return a;
}
