#!/usr/bin/env python3
"""Writes the sample dictionary that Searcher("/kaleemat") reads (not part of the app).

Run from the project's root: python3 src/test/make_dictionary.py
Main resources: the document store /kaleemat and the primary indexes /kaleemat/word and
/kaleemat/location; test resources: a small secondary index /kaleemat/secondary over `word`.
Each logical file is cut into numbered chunks NAME/0, NAME/1, ... The meanings are our own words.
"""
import os, struct

ENTRIES = """\
1#001|بِسْمِ اللَّهِ|أبدأ قراءتي مستعينا باسم الله
1#001|الرَّحْمَٰنِ|صاحب الرحمة الواسعة التي تشمل الخلق كلهم
1#001|الرَّحِيمِ|دائم الرحمة بعباده المؤمنين
1#002|الْحَمْدُ لِلَّهِ|الثناء كله لله على صفاته وأفعاله
1#002|رَبِّ الْعَالَمِينَ|مالك الخلق جميعا ومدبر أمورهم
1#003|الرَّحْمَٰنِ الرَّحِيمِ|المنعم على خلقه بعظائم النعم ودقائقها
1#004|مَالِكِ يَوْمِ الدِّينِ|المتصرف وحده في يوم الجزاء والحساب
1#005|إِيَّاكَ نَعْبُدُ|نخصك وحدك بالعبادة والطاعة
1#005|نَسْتَعِينُ|نطلب العون منك وحدك
1#006|اهْدِنَا|دلنا ووفقنا وثبتنا
1#006|الصِّرَاطَ الْمُسْتَقِيمَ|الطريق الواضح الذي لا عوج فيه
1#007|الْمَغْضُوبِ عَلَيْهِمْ|الذين عرفوا الحق ثم تركوه
1#007|الضَّالِّينَ|التائهين عن طريق الحق
2#001|الم|حروف افتتحت بها السورة
2#002|لَا رَيْبَ|لا شك فيه
2#002|هُدًى لِلْمُتَّقِينَ|رشاد لمن يخشون الله ويطيعونه
2#003|يُؤْمِنُونَ بِالْغَيْبِ|يصدقون بما غاب عن حواسهم مما أخبر الله به
2#003|يُقِيمُونَ الصَّلَاةَ|يؤدونها تامة في أوقاتها بخشوع
2#005|الْمُفْلِحُونَ|الفائزون بما طلبوا الناجون مما خافوا
2#255|الْحَيُّ الْقَيُّومُ|الدائم الحياة القائم بتدبير خلقه
2#255|سِنَةٌ|نعاس وفتور يسبق النوم
2#255|كُرْسِيُّهُ|مخلوق عظيم وسع السماوات والأرض
2#255|وَلَا يَئُودُهُ|ولا يثقله ولا يتعبه
2#255|حِفْظُهُمَا|حراسة السماوات والأرض وإمساكهما
2#255|الْعَلِيُّ الْعَظِيمُ|المتعالي فوق خلقه الكبير في ذاته وصفاته
2#256|لَا إِكْرَاهَ فِي الدِّينِ|لا إجبار لأحد على الدخول في الدين
2#256|الطَّاغُوتِ|كل ما يعبد من دون الله
2#256|الْعُرْوَةِ الْوُثْقَىٰ|السبب المتين الذي لا ينقطع
2#286|لَا يُكَلِّفُ اللَّهُ نَفْسًا|لا يحمل الله أحدا
2#286|وُسْعَهَا|ما تقدر عليه وتطيقه
112#001|قُلْ هُوَ اللَّهُ أَحَدٌ|واحد لا شريك له ولا نظير
112#002|الصَّمَدُ|السيد المقصود في الحوائج كلها
112#003|لَمْ يَلِدْ وَلَمْ يُولَدْ|ليس له ولد ولا والد
112#004|كُفُوًا أَحَدٌ|مثيلا ولا نظيرا
"""

# ArabicMatcher.normalize and DigitMatcher.normalize, as the app's matchers do them
VARIANTS = {'ئ': 'ء', 'ؤ': 'ء', 'آ': 'ا', 'أ': 'ا', 'إ': 'ا', 'ة': 'ه', 'ى': 'ي', '\u0620': ' '}
LETTERS = "ابتثجحخدذرزسشصضطظعغفقكلمنهويء "
DIGITS = "#0123456789"

def arabic(s):
    return "".join(VARIANTS.get(c, c) for c in s if c in VARIANTS or c in LETTERS)

def digits(s):
    return "".join(c for c in s if c in DIGITS)

def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b

def store(docs):
    fields = ["word", "location", "meaning"]
    out = b"dawy" + struct.pack(">i", len(fields)) + b"".join(utf(f) for f in fields)
    handles = []
    for loc, word, meaning in docs:
        handles.append(len(out))
        out += utf(word) + utf(loc) + utf(meaning)
    return out, handles

def trie(keys, alphabet, header, node):
    """keys: (key, handle) sorted; node(path, range, base, bits) packs one node."""
    bits_len = (len(alphabet) + 7) // 8
    def children(path):
        return sorted({k[len(path)] for k, _ in keys if k.startswith(path) and len(k) > len(path)},
                      key=alphabet.index)
    def span(path):
        idx = [i for i, (k, _) in enumerate(keys) if k.startswith(path)]
        return idx[0], idx[-1] + 1, [h for k, h in keys if k.startswith(path)]
    block = len(node("", (0, 0, []), 0, bytes(bits_len)))
    queue, out, free = [""], b"", len(header) + block
    for path in queue:  # breadth first: each node's children lie one after another from base
        kids = children(path)
        bits = bytearray(bits_len)
        for c in kids:
            i = alphabet.index(c)
            bits[i >> 3] |= 1 << (i & 7)
        out += node(path, span(path), free if kids else 0, bytes(bits))
        queue += [path + c for c in kids]
        free += len(kids) * block
    return header + out

def primary(keys, alphabet):
    return trie(keys, alphabet, b"dwpx", lambda p, s, base, bits: struct.pack(">iii", s[0], s[1], base) + bits)

def secondary(keys, alphabet, count):
    def node(p, s, base, bits):
        offs = (s[2][:count] + [0] * count)[:count]
        return struct.pack(">%di" % count, *offs) + struct.pack(">i", base) + bits
    return trie(keys, alphabet, b"dwsx" + struct.pack(">i", count), node)

def write(root, name, data):
    """Cuts a logical file into chunks of about 1 KB; a small file in three."""
    size = 1000 if len(data) > 2000 else len(data) // 3 + 1
    folder = os.path.join(root, name.strip("/"))
    os.makedirs(folder, exist_ok=True)
    for i in range(0, len(data), size):
        with open(os.path.join(folder, str(i // size)), "wb") as f:
            f.write(data[i:i + size])

def main():
    docs = [line.split("|") for line in ENTRIES.splitlines()]
    data, handles = store(docs)
    main_res, test_res = "src/main/resources", "src/test/resources"
    write(main_res, "/kaleemat", data)
    for name, field, norm, alphabet in (("word", 1, arabic, LETTERS), ("location", 0, digits, DIGITS)):
        keys = sorted(((norm(d[field]), h) for d, h in zip(docs, handles)),
                      key=lambda kh: [alphabet.index(c) for c in kh[0]])
        write(main_res, "/kaleemat/" + name, primary(keys, alphabet))
        write(main_res, "/kaleemat/%s/_offsets" % name, b"".join(struct.pack(">i", h) for _, h in keys))
        if name == "word":
            write(test_res, "/kaleemat/secondary", secondary(keys, alphabet, 4))

if __name__ == "__main__":
    main()
