/*
 * Finds web addresses, email addresses and phone numbers in a Spannable and marks each with a
 * LinkURLSpan. addLinks drives the work: on a background thread it gathers LinkSpec records from
 * the web pattern, the email pattern and libphonenumber, then sorts them and drops overlaps. It
 * then switches to the main thread, where applyLink turns each remaining record into a span
 * through the span factory. makeUrl gives every web or email match a scheme, and applyLink
 * attaches a span only when the URL, without its scheme, still appears in the text.
 */
package com.oplus.smartsidebar.panelview.privivex.superlink

import android.annotation.SuppressLint
import android.telephony.PhoneNumberUtils
import android.text.Spannable
import android.text.TextUtils
import android.util.Patterns
import com.coloros.calvovo.utils.DebugLog
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import java.util.function.Function
import java.util.regex.Matcher
import java.util.regex.Pattern

object Linkify {

    private const val TAG = "Linkify"

    /**
     * Scheme prefixes that makeUrl adds to matches and that isContains strips off again.
     */
    private const val MAILTO: String = "mailto:"

    private const val TEL: String = "tel:"

    private val HTTP: String = "http://"

    private val HTTPS: String = "https://"

    private val RTSP: String = "rtsp://"

    /**
     * Filters out URL matches.
     */
    interface MatchFilter {
        /**
         * Examines the character span matched by the pattern and determines if the match should be turned into an actionable link.
         *
         * @param s     The body of text against which the pattern was matched
         * @param start The index of the first character in s that was matched by the pattern - inclusive
         * @param end   The index of the last character in s that was matched - exclusive
         * @return Whether this match should be turned into a link
         */
        fun acceptMatch(s: CharSequence, start: Int, end: Int): Boolean
    }

    /**
     * Mutable record of one candidate link: the URL with its scheme, its start (inclusive) and end
     * (exclusive) in the text, and the check-span flags that applyLink copies onto the created
     * span.
     */
    class LinkSpec {
        var mUrl: String? = null

        var mStart: Int = 0

        var mEnd: Int = 0

        var mIsCheckSpan: Boolean = false

        var mIsChecked: Boolean = false
    }

    // A phone match whose normalized number is no longer than this stops the phone scan.
    private const val PHONE_NUM_LEN = 6

    /**
     * Accepts every web URL match.
     */
    private val sUrlMatchFilter = object : MatchFilter {
        override fun acceptMatch(s: CharSequence, start: Int, end: Int): Boolean {
            return true
        }
    }

    /**
     * Used by applyLink whenever the caller passes no span factory.
     */
    private val DEFAULT_SPAN_FACTORY =
        Function<String, LinkURLSpan> { url -> LinkURLSpan(url) }

    fun addLinks(text: Spannable, spanFactory: Function<String, LinkURLSpan>?) {
        runInBackground {
            DebugLog.d(TAG, "gatherLinks start")
            val links = ArrayList<LinkSpec>()
            // For links with identical ranges, the stable sort keeps gather order and
            // pruneOverlaps drops the later one, so a web match beats an email match, which beats
            // a phone match.
            gatherLinks(links, text, WEB_URL, arrayOf(HTTP, HTTPS, RTSP), sUrlMatchFilter)
            gatherLinks(links, text, Patterns.EMAIL_ADDRESS, arrayOf(MAILTO), null)
            gatherTelLinks(links, text)
            pruneOverlaps(links)
            DebugLog.d(TAG, "gatherLinks end")
            // Nothing to apply, so nothing is posted to the main thread.
            if (links.size == 0) {
                DebugLog.d(TAG, "addLinkslinks.size == 0 return ")
                return@runInBackground
            }
            runOnMainThread {
                links.forEach {
                    applyLink(it, text, spanFactory)
                }
            }
        }
    }

    /**
     * web url regex pattern
     */
    val WEB_URL: Pattern = Pattern.compile(
            ("((http[s]{0,1}|ftp|rtsp[u]{0,1}|news|file)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})" +
                    "(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)") +
                    ("|((www.|wap.|blog.|bbs.|alm.|news.)[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})" +
                            "(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)") +
                    ("|[a-zA-Z0-9-]{1,200}\\.(com|net|cn|me|tw|fr|org|hk|aero|arpa|biz|coop|edu|gov|info|int|jobs|mil|nato|pro)")
    )

    // Collects a link for every match of the pattern that the filter accepts.
    private fun gatherLinks(links: ArrayList<LinkSpec>, s: Spannable, pattern: Pattern, schemes: Array<String>,
                            matchFilter: MatchFilter?) {
        try {
            val m = pattern.matcher(s)
            // Each find() resumes after the previous match, so matches of one pattern never
            // overlap each other.
            while (m.find()) {
                val start = m.start()
                val end = m.end()

                if (matchFilter == null || matchFilter.acceptMatch(s, start, end)) {
                    val spec = LinkSpec()
                    val url = m.group(0)

                    spec.mUrl = makeUrl(url, schemes, m)
                    spec.mStart = start
                    spec.mEnd = end

                    links.add(spec)
                }
            }
        } catch (ex: Exception) {
            // Any exception ends the scan for this pattern only; links added before it stay in the
            // list.
            DebugLog.e(TAG, ex.message)
        }
    }

    private fun gatherTelLinks(links: ArrayList<LinkSpec>, s: Spannable) {
        // Scans a String copy of the text for numbers, judged against the default locale's country
        // with POSSIBLE leniency and no limit on tries.
        val iterable = PhoneNumberUtil.getInstance().findNumbers(
                s.toString(), Locale.getDefault().country,
                PhoneNumberUtil.Leniency.POSSIBLE, Long.MAX_VALUE)
        val iterator = iterable.iterator()
        while (iterator.hasNext()) {
            val match = iterator.next()
            val phoneNum = match.rawString()
            val nomarlPhoneNum = normalizeNumber(phoneNum)
            if (nomarlPhoneNum.length <= PHONE_NUM_LEN) {
                return
            }

            val phoneNumSplitFrontOneSpace = phoneNum.split(" ")
            val phoneNumSplitFrontOneLine = phoneNum.split("-")

            // A number is linked only if the part before its first space and the part before its
            // first hyphen are each longer than one character; for "1 800 ..." the first part is
            // "1", so it is skipped.
            if ((phoneNumSplitFrontOneSpace.isEmpty() || phoneNumSplitFrontOneSpace[0].length > 1) &&
                    (phoneNumSplitFrontOneLine.isEmpty() || phoneNumSplitFrontOneLine[0].length > 1)) {
                val spec = LinkSpec()
                // The link uses the normalized number rather than the raw text, e.g. raw
                // "010-12345678" gives "tel:01012345678".
                val uriLink = "$TEL$nomarlPhoneNum"
                spec.mUrl = uriLink
                spec.mStart = match.start()
                spec.mEnd = match.end()
                links.add(spec)
            }
        }
        return
    }

    @SuppressLint("NewApi")
    internal fun normalizeNumber(phoneNum: String): String {
        // Delegates to the platform helper, which drops formatting such as spaces and hyphens and
        // keeps the digits.
        return PhoneNumberUtils.normalizeNumber(phoneNum)
    }

    internal fun applyLink(link: LinkSpec, text: Spannable?, spanFactory: Function<String, LinkURLSpan>?) {
        var spanFactory = spanFactory
        val url = link.mUrl
        // A null or empty URL, or null text, leaves the text unchanged.
        if (url == null || TextUtils.isEmpty(url) || null == text) {
            DebugLog.e(TAG, "applyLink input param error for null!")
            return
        }
        // The ranges come from the earlier background scan, so they are checked against the text's
        // current length before use.
        if ((link.mStart < 0 || link.mEnd < 0 || link.mStart > text.length
                        || link.mEnd > text.length)) {
            DebugLog.e(TAG, "applyLink input param error for index!")
            return
        }
        if (null == spanFactory) {
            spanFactory = DEFAULT_SPAN_FACTORY
        }
        // The span is attached only if the URL's body without its scheme occurs somewhere in the
        // text; the body need not sit at mStart..mEnd.
        val isContains = isContains(url, text)
        DebugLog.d(TAG, "applyLink isContains: $isContains")
        if (isContains) {
            val linkURLSpan = spanFactory.apply(url)
            linkURLSpan.setCheckSpanState(link.mIsCheckSpan, link.mIsChecked)
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
            text.setSpan(linkURLSpan, link.mStart, link.mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return
    }

    /**
     * Strips each known scheme the URL contains and reports whether any resulting body is found in
     * the text; empty bodies are ignored, so a URL with none of these schemes yields false.
     */
    private fun isContains(url: String, text: Spannable): Boolean {
        var mailAddress = ""
        var phoneNumber = ""
        var httpUrl = ""
        var httpsUrl = ""
        var len = url.length
        if (url.contains(MAILTO)) {
            mailAddress = url.substring(MAILTO.length, len)
        }

        len = url.length
        if (url.contains(TEL)) {
            phoneNumber = url.substring(TEL.length, len)
        }

        len = url.length
        if (url.contains(HTTP) || url.contains(RTSP)) {
            httpUrl = url.substring(HTTP.length, len)
        }
        len = url.length
        if (url.contains(HTTPS)) {
            httpsUrl = url.substring(HTTPS.length, len)
        }

        return isContainsSubString(text, mailAddress) ||
                isContainsSubString(text, phoneNumber) ||
                isContainsSubString(text, httpUrl) ||
                isContainsSubString(text, httpsUrl)
    }

    private fun isContainsSubString(text: Spannable, subString: String): Boolean {
        if (!TextUtils.isEmpty(subString) && text.toString().contains(subString)) {
            return true
        }
        return false
    }

    internal fun pruneOverlaps(links: ArrayList<LinkSpec>) {
        // Orders by start ascending and, for equal starts, by end descending, so the longest link
        // at a position comes first; e.g. (0,10) sorts before (0,5).
        Collections.sort(links, Comparator { a, b ->
            if (a.mStart < b.mStart) {
                return@Comparator -1
            }

            if (a.mStart > b.mStart) {
                return@Comparator 1
            }

            if (a.mEnd < b.mEnd) {
                return@Comparator 1
            }

            if (a.mEnd > b.mEnd) {
                return@Comparator -1
            }

            0
        })

        var len = links.size
        var i = 0
        // Only neighbours in sorted order are compared; after a removal i stays put so the new
        // neighbouring pair is checked, and len tracks the shrinking list.
        while (i < len - 1) {
            val a = links[i]
            val b = links[i + 1]
            var remove = -1

            // Here b starts inside a. If b also ends inside a, b is dropped; otherwise the shorter
            // link goes, e.g. a=(0,8) and b=(4,20) removes a. With equal lengths nothing is
            // removed and the scan moves on.
            if (a.mStart <= b.mStart && a.mEnd > b.mStart) {
                if (b.mEnd <= a.mEnd) {
                    remove = i + 1
                } else if (a.mEnd - a.mStart > b.mEnd - b.mStart) {
                    remove = i + 1
                } else if (a.mEnd - a.mStart < b.mEnd - b.mStart) {
                    remove = i
                }

                if (remove != -1) {
                    links.removeAt(remove)
                    len--
                    continue
                }
            }
            i++
        }
    }

    private fun makeUrl(urlOrig: String, prefixes: Array<String>, m: Matcher): String {
        var urlOrig = urlOrig
        var hasPrefix = false

        for (i in prefixes.indices) {
            if (urlOrig.regionMatches(0, prefixes[i], 0, prefixes[i].length, ignoreCase = true)) {
                // Use the exact user entered string
                hasPrefix = true
                // Fix capitalization if necessary
                if (!urlOrig.regionMatches(0, prefixes[i], 0, prefixes[i].length, ignoreCase = false)) {
                    urlOrig = prefixes[i] + urlOrig.substring(prefixes[i].length)
                }
                break
            }
        }

        if (!hasPrefix) {
            return prefixes[0] + urlOrig
        }

        return urlOrig
    }
}
